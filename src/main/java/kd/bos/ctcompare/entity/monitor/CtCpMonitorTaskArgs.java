/*
 * Message parameter carrying only the ID of the monitor task to run; it stays null until set.
 */
package kd.bos.ctcompare.entity.monitor;

/**
 * 执行监控任务的消息参数
 */
public class CtCpMonitorTaskArgs {

	/** 监控任务ID */
	private Long monitorTaskId;

	public Long getMonitorTaskId() {
		return monitorTaskId;
	}

	public void setMonitorTaskId(Long monitorTaskId) {
		this.monitorTaskId = monitorTaskId;
	}
}
