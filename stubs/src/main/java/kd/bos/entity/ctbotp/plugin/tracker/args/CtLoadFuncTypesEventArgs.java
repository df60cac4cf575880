/* Stand-in for the platform's "load function types" event arguments. */
package kd.bos.entity.ctbotp.plugin.tracker.args;

import kd.bos.entity.function.FunctionTypes;

public class CtLoadFuncTypesEventArgs {

	private final FunctionTypes funcTypes;

	public CtLoadFuncTypesEventArgs(FunctionTypes funcTypes) {
		this.funcTypes = funcTypes;
	}

	public FunctionTypes getFuncTypes() {
		return funcTypes;
	}
}
