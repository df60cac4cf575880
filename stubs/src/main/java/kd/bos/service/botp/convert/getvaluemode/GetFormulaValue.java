/* Stand-in for the platform's formula value reader; the project only names it as a log category. */
package kd.bos.service.botp.convert.getvaluemode;

public class GetFormulaValue {
}
