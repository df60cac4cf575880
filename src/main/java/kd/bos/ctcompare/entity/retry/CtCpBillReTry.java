/*
 * Mutable row model for a bill waiting to be re-pushed. It holds a comparison scheme ID as a
 * String, the bill's key and number, a status string, a description with a separate _tag field,
 * and timestamps. The scheme ID is a String here, as in CtCpReTryArgs and CtCpTask.cpSchemeId,
 * while monitor scheme IDs are Long.
 */
package kd.bos.ctcompare.entity.retry;

import java.util.Date;

/**
 * 待重推单据（bos_ctcp_retry）
 */
public class CtCpBillReTry {

	private Long id;

	/** 对比方案ID */
	private String cpScheme;

	/** 源单主键 */
	private Long billId;

	private String billNo;

	/** CtCpBillReTryStatus的名称 */
	private String status;

	private String desc;

	private String desc_tag;

	private Date createTime;

	private Date updateTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCpScheme() {
		return cpScheme;
	}

	public void setCpScheme(String cpScheme) {
		this.cpScheme = cpScheme;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Accepts any string, and it is not checked against the CtCpBillReTryStatus names here.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc_tag() {
		return desc_tag;
	}

	public void setDesc_tag(String desc_tag) {
		this.desc_tag = desc_tag;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
