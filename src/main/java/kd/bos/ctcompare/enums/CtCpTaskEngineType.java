package kd.bos.ctcompare.enums;

/**
 * 任务引擎类型
 */
public enum CtCpTaskEngineType {
	/** 添加比对任务 */
	ADDCTCPTASK,
	/** 添加比对任务试运行 */
	ADDCTCPTASKTRY,
	/** 执行比对任务 */
	DOCTCPTASK,
	/** 执行比对单据任务 */
	DOCTCPBILLTASK
}
