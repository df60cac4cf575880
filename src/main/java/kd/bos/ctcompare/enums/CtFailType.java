/*
 * Reasons a bill comparison fails, each stored as a code from "1" to "4" via getValue rather than
 * as the constant name.
 */
package kd.bos.ctcompare.enums;

/**
 * 单据比对失败类型
 */
public enum CtFailType {
	/** 没有下游单据 */
	NODOWNBILL("1"),
	/** 字段比对不一致 */
	FIELDCP("2"),
	/** 下游单据超过最大数量 */
	OVERMAXSIZE("3"),
	/** 一个源单匹配到多个目标单 */
	HASMORETHANONETBILL("4");

	private final String value;

	CtFailType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
