/*
 * Arguments for adding a compare task. Besides the inherited ids, they record how the task was
 * started, a date range given as a type name with start and end dates, and the ids of a monitor
 * scheme and a monitor task.
 */
package kd.bos.ctcompare.entity;

import java.util.Date;

import kd.bos.ctcompare.enums.CtCpOperateType;

/**
 * 添加比对任务的参数
 */
public class CtCpArgs extends AbstractCtCpArgs {

	private static final long serialVersionUID = 1L;

	/** 发起方式，手工发起时为空 */
	private CtCpOperateType ctCpOperateType;

	/** 日期范围类型，CtDateRangeType的名称 */
	private String cpDateRangeType;

	/**
	 * The start and end dates have no default and are not checked here, either against each other
	 * or against the range type.
	 */
	private Date cpDateRangeStart;

	private Date cpDateRangeEnd;

	/** 监控方案ID */
	private Long monitorSchemeId;

	/** 监控任务ID */
	private Long monitorTaskId;

	public CtCpOperateType getCtCpOperateType() {
		return ctCpOperateType;
	}

	public void setCtCpOperateType(CtCpOperateType ctCpOperateType) {
		this.ctCpOperateType = ctCpOperateType;
	}

	public String getCpDateRangeType() {
		return cpDateRangeType;
	}

	public void setCpDateRangeType(String cpDateRangeType) {
		this.cpDateRangeType = cpDateRangeType;
	}

	public Date getCpDateRangeStart() {
		return cpDateRangeStart;
	}

	public void setCpDateRangeStart(Date cpDateRangeStart) {
		this.cpDateRangeStart = cpDateRangeStart;
	}

	public Date getCpDateRangeEnd() {
		return cpDateRangeEnd;
	}

	public void setCpDateRangeEnd(Date cpDateRangeEnd) {
		this.cpDateRangeEnd = cpDateRangeEnd;
	}

	public Long getMonitorSchemeId() {
		return monitorSchemeId;
	}

	public void setMonitorSchemeId(Long monitorSchemeId) {
		this.monitorSchemeId = monitorSchemeId;
	}

	public Long getMonitorTaskId() {
		return monitorTaskId;
	}

	public void setMonitorTaskId(Long monitorTaskId) {
		this.monitorTaskId = monitorTaskId;
	}
}
