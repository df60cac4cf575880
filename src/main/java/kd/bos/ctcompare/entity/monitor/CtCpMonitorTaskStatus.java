package kd.bos.ctcompare.entity.monitor;

/**
 * 监控任务状态（A、B与CtCpTaskStatus同义）
 */
public enum CtCpMonitorTaskStatus {
	/** 创建 */
	A,
	/** 比对中 */
	B,
	/** 比对完成 */
	C,
	/** 调度中 */
	D,
	/** 调度成功 */
	S,
	/** 失败 */
	F
}
