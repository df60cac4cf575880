/* Stand-in for the platform's function type catalogue (the stand-in ships no functions). */
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

public class FunctionTypes {

	private final List<Object> functionGroups = new ArrayList<>();
	private final List<Object> functionTypes = new ArrayList<>();

	/** A fresh, mutable catalogue of the common functions: none in the stand-in. */
	public static FunctionTypes getCommonFuncs() {
		return new FunctionTypes();
	}

	public List<Object> getFunctionGroups() {
		return functionGroups;
	}

	public List<Object> getFunctionTypes() {
		return functionTypes;
	}
}
