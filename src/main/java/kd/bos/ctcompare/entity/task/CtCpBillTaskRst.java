/*
 * Result for a single compared field pair: the two field keys, their values as strings, and a
 * status string. The status holds the code of a CtCpFieldStatusType rather than its enum name,
 * unlike the task classes, whose status strings hold enum names.
 */
package kd.bos.ctcompare.entity.task;

/**
 * 一个比对字段的结果
 */
public class CtCpBillTaskRst {

	private String sFieldKey;

	private String tFieldKey;

	private String sFieldVal;

	private String tFieldVal;

	/** CtCpFieldStatusType的值 */
	private String fieldCpStatus;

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

	public String getsFieldVal() {
		return sFieldVal;
	}

	public void setsFieldVal(String sFieldVal) {
		this.sFieldVal = sFieldVal;
	}

	public String gettFieldVal() {
		return tFieldVal;
	}

	public void settFieldVal(String tFieldVal) {
		this.tFieldVal = tFieldVal;
	}

	public String getFieldCpStatus() {
		return fieldCpStatus;
	}

	/**
	 * Accepts any string, so pass CtCpFieldStatusType.getValue(): for example SUCCESS.name() is
	 * "SUCCESS", while the stored code is "S".
	 */
	public void setFieldCpStatus(String fieldCpStatus) {
		this.fieldCpStatus = fieldCpStatus;
	}
}
