/*
 * One pairing of a source field key with a target field key. The accessors keep each field's
 * one-letter prefix, as in getsFieldKey.
 */
package kd.bos.ctcompare.entity;

/**
 * 比对依据字段对（源单字段与目标单字段）
 */
public class CtCpBasisItem {

	/** 源单字段 */
	private String sFieldKey;

	/** 目标单字段 */
	private String tFieldKey;

	public String getsFieldKey() {
		return sFieldKey;
	}

	public void setsFieldKey(String sFieldKey) {
		this.sFieldKey = sFieldKey;
	}

	public String gettFieldKey() {
		return tFieldKey;
	}

	public void settFieldKey(String tFieldKey) {
		this.tFieldKey = tFieldKey;
	}
}
