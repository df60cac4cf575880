package kd.bos.ctcompare.enums;

/**
 * 重推状态
 */
public enum CtCpBillReTryStatus {
	/** 待重推 */
	A,
	/** 重推成功 */
	S,
	/** 重推失败 */
	F
}
