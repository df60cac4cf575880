/*
 * Mutable row model for one batch of bill tasks. It links to a comparison task through cpTaskId
 * and carries a status string, total, success and fail counts, timestamps, a description pair and
 * the operating user. The counts are Integer and stay null until set. Nothing here keeps
 * successNum plus failNum equal to totalNum, so any such rule must be kept by the callers.
 */
package kd.bos.ctcompare.entity.task;

import java.util.Date;

/**
 * 批次任务，ID即批次号（表为方案的批次任务表）
 */
public class CtCpBillBatchTask {

	private Long id;

	private Long cpTaskId;

	/**
	 * The status letters A, B, S and F appear in both CtCpBillBatchTaskStatus and CtCpTaskStatus,
	 * so a stored letter alone does not show which enum produced it.
	 */
	private String status;

	private Integer totalNum;

	private Integer successNum;

	private Integer failNum;

	private Date createTime;

	private Date updateTime;

	private String desc;

	private String desc_tag;

	private Long opUser;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(Integer totalNum) {
		this.totalNum = totalNum;
	}

	public Integer getSuccessNum() {
		return successNum;
	}

	public void setSuccessNum(Integer successNum) {
		this.successNum = successNum;
	}

	public Integer getFailNum() {
		return failNum;
	}

	public void setFailNum(Integer failNum) {
		this.failNum = failNum;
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

	public Long getOpUser() {
		return opUser;
	}

	public void setOpUser(Long opUser) {
		this.opUser = opUser;
	}
}
