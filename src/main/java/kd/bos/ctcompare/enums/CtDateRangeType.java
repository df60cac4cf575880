/*
 * Comparison date ranges where getValue gives the day count from 1 to 30, and D carries 0 because
 * its range comes from explicit dates.
 */
package kd.bos.ctcompare.enums;

/**
 * 比对日期范围：D为指定起止日期，其余为最近的天数
 */
public enum CtDateRangeType {
	D(0),
	ONE_DAY(1),
	THREE_DAY(3),
	SEVEN_DAY(7),
	THIRTY_DAY(30);

	private final Integer value;

	CtDateRangeType(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
