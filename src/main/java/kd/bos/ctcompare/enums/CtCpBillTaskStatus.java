package kd.bos.ctcompare.enums;

/**
 * 单据子任务状态
 */
public enum CtCpBillTaskStatus {
	/** 创建 */
	A,
	/** 没有下游单据 */
	N,
	/** 异常 */
	E,
	/** 比对失败 */
	F,
	/** 比对成功 */
	S
}
