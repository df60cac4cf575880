/*
 * Carries only the monitor scheme ID that a monitor run starts from; it stays null until set.
 */
package kd.bos.ctcompare.entity.monitor;

/**
 * 执行监控方案的参数
 */
public class CtCpMonitorArgs {

	/** 监控方案ID（bos_ctcp_keyboard_setting） */
	private Long monitorSchemeId;

	public Long getMonitorSchemeId() {
		return monitorSchemeId;
	}

	public void setMonitorSchemeId(Long monitorSchemeId) {
		this.monitorSchemeId = monitorSchemeId;
	}
}
