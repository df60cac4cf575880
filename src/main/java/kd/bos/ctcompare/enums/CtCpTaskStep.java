package kd.bos.ctcompare.enums;

/**
 * 比对任务步骤
 */
public enum CtCpTaskStep {
	/** 已添加，等待准备 */
	A,
	/** 准备中 */
	B,
	/** 已生成单据任务 */
	C
}
