/* Stand-in for the platform's loader of business-cloud formula functions (none in the stand-in). */
package kd.bos.entity.ctbotp.runtime;

import kd.bos.entity.function.FunctionTypes;

public class CtConvertFuncLoader {

	public static FunctionTypes loadBizCloudFuncTypes() {
		return new FunctionTypes();
	}
}
