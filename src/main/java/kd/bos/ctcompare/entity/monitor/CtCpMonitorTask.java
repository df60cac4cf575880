/*
 * Mutable row model for one monitor task. It links to a monitor scheme and keeps a status string,
 * timestamps, a description and a request parameter. desc and requestParam each have a companion
 * _tag field, and each of the four has its own independent setter.
 */
package kd.bos.ctcompare.entity.monitor;

import java.util.Date;

/**
 * 监控任务（bos_ctcp_monitortask）
 */
public class CtCpMonitorTask {

	private Long id;

	/** 监控方案ID */
	private Long monitorScheme;

	/** CtCpMonitorTaskStatus的名称 */
	private String status;

	private Date createTime;

	private Date updateTime;

	/**
	 * desc and desc_tag are separate fields with separate setters, and nothing here keeps them in
	 * step.
	 */
	private String desc;

	private String desc_tag;

	private String requestParam;

	/** 请求参数JSON */
	private String requestParam_tag;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMonitorScheme() {
		return monitorScheme;
	}

	public void setMonitorScheme(Long monitorScheme) {
		this.monitorScheme = monitorScheme;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Accepts any string, and nothing here checks it against the CtCpMonitorTaskStatus names.
	 */
	public void setStatus(String status) {
		this.status = status;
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

	public String getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(String requestParam) {
		this.requestParam = requestParam;
	}

	public String getRequestParam_tag() {
		return requestParam_tag;
	}

	public void setRequestParam_tag(String requestParam_tag) {
		this.requestParam_tag = requestParam_tag;
	}
}
