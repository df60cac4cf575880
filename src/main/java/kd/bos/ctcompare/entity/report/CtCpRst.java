/*
 * One source bill's comparison outcome: the matched bill's ID and number, a success flag, an
 * optional CtFailType and the per-field CtCpBillTaskRst entries. success is a primitive boolean
 * that defaults to false, so a fresh instance reads as failed until it is set. success is not
 * derived from ctFailType or from the field list.
 */
package kd.bos.ctcompare.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.entity.task.CtCpBillTaskRst;
import kd.bos.ctcompare.enums.CtFailType;

/**
 * 一张源单的比对结果
 */
public class CtCpRst {

	private Long sBillId;

	private Long tBillId;

	private String tBillNo;

	private boolean success;

	/** 失败类型，成功时为空 */
	private CtFailType ctFailType;

	/** 各比对字段的结果 */
	private List<CtCpBillTaskRst> ctCpBillTaskRst = new ArrayList<>();

	public Long getsBillId() {
		return sBillId;
	}

	public void setsBillId(Long sBillId) {
		this.sBillId = sBillId;
	}

	public Long gettBillId() {
		return tBillId;
	}

	public void settBillId(Long tBillId) {
		this.tBillId = tBillId;
	}

	public String gettBillNo() {
		return tBillNo;
	}

	public void settBillNo(String tBillNo) {
		this.tBillNo = tBillNo;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public CtFailType getCtFailType() {
		return ctFailType;
	}

	public void setCtFailType(CtFailType ctFailType) {
		this.ctFailType = ctFailType;
	}

	/**
	 * Returns the live list created at construction, and field results are added through it
	 * because there is no setter.
	 */
	public List<CtCpBillTaskRst> getCtCpBillTaskRst() {
		return ctCpBillTaskRst;
	}
}
