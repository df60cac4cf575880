/* Stand-in for the platform's batch function runner: with no batch functions there is nothing to collect or run. */
package kd.bos.entity.function;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.formula.BOSExpression;

public class BatchFuncParser {

	public Set<BatchFuncRunParam> preCall(BOSExpression expression, CRExpressionContext context, FunctionManage funcLib) {
		return new HashSet<>();
	}

	public Map<BatchFuncRunParam, Object> batchCall(Set<BatchFuncRunParam> params, CRExpressionContext context,
			FunctionManage funcLib) {
		return new HashMap<>();
	}
}
