package kd.bos.ctcompare.enums;

/**
 * 比对任务状态（批次任务、监控任务共用A、B、S、F）
 */
public enum CtCpTaskStatus {
	/** 创建 */
	A,
	/** 执行中 */
	B,
	/** 完成 */
	S,
	/** 失败 */
	F
}
