/*
 * Mutable row model for one task per source bill. It records the comparison task, the scheme ID
 * and version, the sentityKey bill's key and number, the tTenantId/tAccountId/tentityKey location
 * and the matched bill's key and number. It also keeps a status, a result JSON, a batch number,
 * the user, timestamps and a description. The tTenantId/tAccountId pair has the same shape as
 * CtCpTanantInfo.
 */
package kd.bos.ctcompare.entity.task;

import java.util.Date;

/**
 * 单据任务，每张源单一行（表为方案的单据任务表）
 */
public class CtCpBillTask {

	private Long id;

	private Long cpTaskId;

	/**
	 * The scheme ID is a String, the same type as CtCpTask.cpSchemeId and the ID that
	 * CtCpRuleWriter stores.
	 */
	private String cpSchemeId;

	private String sentityKey;

	private Long sBillId;

	private String sBillNo;

	private String tTenantId;

	private String tAccountId;

	private String tentityKey;

	private Long tBillId;

	private String tBillNo;

	/** CtCpBillTaskStatus的名称 */
	private String status;

	/**
	 * cprst and cprst_tag are independent fields with their own setters.
	 */
	private String cprst;

	/** 字段比对结果JSON */
	private String cprst_tag;

	/**
	 * A Long of the same type as CtCpBillBatchTask.id, whose own comment names that ID the batch
	 * number.
	 */
	private Long batchNo;

	private Long opUser;

	private Date createTime;

	private Date updateTime;

	private String desc;

	private String desc_tag;

	/**
	 * Same type as the Long currentverid that CtCpRuleWriter.save generates on every save.
	 */
	private Long cpSchemeVer;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCpTaskId() {
		return cpTaskId;
	}

	public void setCpTaskId(Long cpTaskId) {
		this.cpTaskId = cpTaskId;
	}

	public String getCpSchemeId() {
		return cpSchemeId;
	}

	public void setCpSchemeId(String cpSchemeId) {
		this.cpSchemeId = cpSchemeId;
	}

	public String getSentityKey() {
		return sentityKey;
	}

	public void setSentityKey(String sentityKey) {
		this.sentityKey = sentityKey;
	}

	/**
	 * The getter is spelled getsBillId so that JavaBeans introspection names the property sBillId,
	 * matching the field. A getSBillId getter would yield the property name SBillId instead.
	 */
	public Long getsBillId() {
		return sBillId;
	}

	public void setsBillId(Long sBillId) {
		this.sBillId = sBillId;
	}

	public String getsBillNo() {
		return sBillNo;
	}

	public void setsBillNo(String sBillNo) {
		this.sBillNo = sBillNo;
	}

	public String gettTenantId() {
		return tTenantId;
	}

	public void settTenantId(String tTenantId) {
		this.tTenantId = tTenantId;
	}

	public String gettAccountId() {
		return tAccountId;
	}

	public void settAccountId(String tAccountId) {
		this.tAccountId = tAccountId;
	}

	public String getTentityKey() {
		return tentityKey;
	}

	public void setTentityKey(String tentityKey) {
		this.tentityKey = tentityKey;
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

	public String getStatus() {
		return status;
	}

	/**
	 * Accepts any string without checking it against the CtCpBillTaskStatus letters A, N, E, F and
	 * S, which overlap the letters of other status enums.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getCprst() {
		return cprst;
	}

	public void setCprst(String cprst) {
		this.cprst = cprst;
	}

	public String getCprst_tag() {
		return cprst_tag;
	}

	public void setCprst_tag(String cprst_tag) {
		this.cprst_tag = cprst_tag;
	}

	public Long getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(Long batchNo) {
		this.batchNo = batchNo;
	}

	public Long getOpUser() {
		return opUser;
	}

	public void setOpUser(Long opUser) {
		this.opUser = opUser;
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

	public Long getCpSchemeVer() {
		return cpSchemeVer;
	}

	public void setCpSchemeVer(Long cpSchemeVer) {
		this.cpSchemeVer = cpSchemeVer;
	}
}
