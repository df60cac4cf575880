/*
 * Mutable row model for one comparison task. It holds the scheme ID and version, a status and a
 * step as enum names, the sEntityKey/tTenantId/tAccountId/tEntityKey location, a JSON request
 * parameter, a description pair, a delete flag and monitor links. status and step are separate
 * strings: CtCpTaskStatus uses A, B, S and F, while CtCpTaskStep uses A, B and C. operatetype
 * holds a CtCpOperateType name, and by that enum's note it is empty for manual tasks.
 */
package kd.bos.ctcompare.entity.task;

import java.util.Date;

/**
 * 比对任务（bos_ctcompare_task）
 */
public class CtCpTask {

	private Long id;

	/** 对比方案ID */
	private String cpSchemeId;

	/** 对比方案版本 */
	private Long cpSchemeVer;

	/** CtCpTaskStatus的名称 */
	private String status;

	/** CtCpTaskStep的名称 */
	private String step;

	private Long opUser;

	private Date createTime;

	/**
	 * Named updatetime rather than updateTime as in the other row models, so its accessors are
	 * getUpdatetime/setUpdatetime and bean mapping sees the property updatetime.
	 */
	private Date updatetime;

	private String sEntityKey;

	private String tTenantId;

	private String tAccountId;

	private String tEntityKey;

	/** CtCpTaskRequstParam的JSON */
	private String requestparam;

	private String desc;

	private String desc_tag;

	/**
	 * A primitive boolean that defaults to false, so a task is not flagged as deleted unless this
	 * is set.
	 */
	private boolean delete;

	private Long monitorScheme;

	private Long monitorTaskId;

	/** CtCpOperateType的名称 */
	private String operatetype;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCpSchemeId() {
		return cpSchemeId;
	}

	public void setCpSchemeId(String cpSchemeId) {
		this.cpSchemeId = cpSchemeId;
	}

	public Long getCpSchemeVer() {
		return cpSchemeVer;
	}

	public void setCpSchemeVer(Long cpSchemeVer) {
		this.cpSchemeVer = cpSchemeVer;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		// Accepts any string without checking it against CtCpTaskStep or against the current step.
		this.step = step;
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

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * The lower-case s after get keeps the bean property name sEntityKey, the same as the field.
	 */
	public String getsEntityKey() {
		return sEntityKey;
	}

	public void setsEntityKey(String sEntityKey) {
		this.sEntityKey = sEntityKey;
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

	public String gettEntityKey() {
		return tEntityKey;
	}

	public void settEntityKey(String tEntityKey) {
		this.tEntityKey = tEntityKey;
	}

	public String getRequestparam() {
		return requestparam;
	}

	/**
	 * Expects the JSON text of a CtCpTaskRequstParam. Nothing is parsed here, so malformed text is
	 * stored as given.
	 */
	public void setRequestparam(String requestparam) {
		this.requestparam = requestparam;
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

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public Long getMonitorScheme() {
		return monitorScheme;
	}

	public void setMonitorScheme(Long monitorScheme) {
		this.monitorScheme = monitorScheme;
	}

	public Long getMonitorTaskId() {
		return monitorTaskId;
	}

	public void setMonitorTaskId(Long monitorTaskId) {
		this.monitorTaskId = monitorTaskId;
	}

	public String getOperatetype() {
		return operatetype;
	}

	public void setOperatetype(String operatetype) {
		this.operatetype = operatetype;
	}
}
