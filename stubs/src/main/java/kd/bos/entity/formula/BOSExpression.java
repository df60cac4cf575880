/* Stand-in for the platform's formula holder handed to batch function pre-calls. */
package kd.bos.entity.formula;

public class BOSExpression {

	/** The stand-in has no batch functions, so nothing reads the formula. */
	public BOSExpression(String formula) {
	}
}
