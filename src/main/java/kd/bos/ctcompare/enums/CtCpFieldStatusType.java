/*
 * Field comparison status whose stored code, returned by getValue, is a one-letter string
 * different from the constant name.
 */
package kd.bos.ctcompare.enums;

/**
 * 字段比对状态
 */
public enum CtCpFieldStatusType {
	SUCCESS("S"),
	FAIL("F");

	private final String value;

	CtCpFieldStatusType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
