package kd.bos.ctcompare.enums;

/**
 * 比对方式
 */
public enum CtCpType {
	/** 按关联关系 */
	SYNCLINK,
	/** 按比对依据字段 */
	FIELD,
	/** 关联关系加比对依据字段 */
	ALL
}
