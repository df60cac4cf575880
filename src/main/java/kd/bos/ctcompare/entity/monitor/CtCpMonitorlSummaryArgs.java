/*
 * Message parameter for a monitor summary that carries a monitor task ID and a monitor scheme ID.
 * Both are boxed Longs that stay null until set, and nothing here checks that they belong
 * together.
 */
package kd.bos.ctcompare.entity.monitor;

/**
 * 监控汇总的消息参数
 */
public class CtCpMonitorlSummaryArgs {

	/** 监控任务ID */
	private Long monitorTaskId;

	/** 监控方案ID */
	private Long monitorScheme;

	public Long getMonitorTaskId() {
		return monitorTaskId;
	}

	public void setMonitorTaskId(Long monitorTaskId) {
		this.monitorTaskId = monitorTaskId;
	}

	public Long getMonitorScheme() {
		return monitorScheme;
	}

	public void setMonitorScheme(Long monitorScheme) {
		this.monitorScheme = monitorScheme;
	}
}
