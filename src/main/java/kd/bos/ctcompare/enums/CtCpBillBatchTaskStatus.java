package kd.bos.ctcompare.enums;

/**
 * 批次任务状态（与CtCpTaskStatus、CtCpBillTaskStatus共用字母）
 */
public enum CtCpBillBatchTaskStatus {
	/** 待执行 */
	A,
	/** 执行中 */
	B,
	/** 完成 */
	S,
	/** 失败 */
	F
}
