package kd.bos.ctcompare.enums;

/**
 * 比对任务的发起方式（手工发起时为空）
 */
public enum CtCpOperateType {
	/** 监控发起 */
	B
}
