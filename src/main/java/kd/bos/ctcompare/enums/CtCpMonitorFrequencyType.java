/*
 * Monitor execution frequency with the stored codes "1" and "3"; getBy turns a stored string back
 * into a constant.
 */
package kd.bos.ctcompare.enums;

/**
 * 监控执行频率（bos_ctcp_keyboard_setting.execution_frequency）
 */
public enum CtCpMonitorFrequencyType {
	/** 每天 */
	One_Day("1"),
	/** 每三天 */
	THREE_DAY("3");

	private final String value;

	CtCpMonitorFrequencyType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 按存储值（或枚举名）取频率，未知值返回null
	 */
	public static CtCpMonitorFrequencyType getBy(String value) {
		for (CtCpMonitorFrequencyType type : values()) {
			// Matches either the code or the exact constant name: "3" and "THREE_DAY" both give
			// THREE_DAY, but "ONE_DAY" does not match One_Day. Null or unknown input returns null.
			if (type.value.equals(value) || type.name().equals(value)) {
				return type;
			}
		}
		return null;
	}
}
