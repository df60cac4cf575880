/* Stand-in for the platform's runtime function library: the stand-in ships no functions, so the map is empty. */
package kd.bos.entity.function;

import java.util.HashMap;
import java.util.Map;

public class FunctionManage {

	private final Map<String, BOSUDFunction> funcMap = new HashMap<>();

	public static FunctionManage get(FunctionTypes types) {
		return new FunctionManage();
	}

	public Map<String, BOSUDFunction> getFuncMap() {
		return funcMap;
	}
}
