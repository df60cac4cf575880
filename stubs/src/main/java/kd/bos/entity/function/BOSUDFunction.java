/* Stand-in for the platform's user-defined formula function. */
package kd.bos.entity.function;

import kd.bos.entity.botp.runtime.CRExpressionContext;

public interface BOSUDFunction {

	/** The instance bound to the evaluation context. */
	BOSUDFunction getInstance(CRExpressionContext context);
}
