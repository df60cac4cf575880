/* Stand-in for the platform's integer field property (a decimal property). */
package kd.bos.entity.property;

public class IntegerProp extends DecimalProp {
	public IntegerProp(String name) {
		super(name, Integer.class);
	}
}
