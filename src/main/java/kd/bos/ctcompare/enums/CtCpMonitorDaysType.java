/*
 * Day windows for monitor summaries; getValue gives each constant's day count of 1, 3 or 7.
 */
package kd.bos.ctcompare.enums;

/**
 * 监控汇总的统计天数，每个值汇总一次
 */
public enum CtCpMonitorDaysType {
	ONE_DAY(1),
	THREE_DAY(3),
	SEVEN_DAY(7);

	private final Integer value;

	CtCpMonitorDaysType(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
