/*
 * Immutable snapshot of a monitor scheme. Every field is final and is set once through the
 * ten-argument constructor, and only getters follow. The frequency arrives already parsed into an
 * enum, executionTime is a primitive int, and compareScheme is the raw multi-select collection.
 * The dates and the collection are kept as the references passed in, so whoever else holds them
 * can still change them.
 */
package kd.bos.ctcompare.entity.monitor;

import java.util.Date;

import kd.bos.ctcompare.enums.CtCpMonitorFrequencyType;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 监控方案设置（bos_ctcp_keyboard_setting）
 */
public class CtCpMonitorSetting {

	private final Long id;

	/** 执行频率 */
	private final CtCpMonitorFrequencyType frequencyType;

	/** 执行时间 */
	private final int executionTime;

	/** 对比方案（多选基础资料，fbasedataid_id为方案ID） */
	private final DynamicObjectCollection compareScheme;

	private final String planId;

	private final String jobId;

	private final Date createTime;

	private final Date updateTime;

	private final Long creater;

	private final Long modifier;

	/**
	 * Several neighbouring parameters share a type (planId/jobId are Strings,
	 * createTime/updateTime are Dates, creater/modifier are Longs), so arguments swapped at a call
	 * site still compile.
	 */
	public CtCpMonitorSetting(Long id, CtCpMonitorFrequencyType frequencyType, int executionTime,
			DynamicObjectCollection compareScheme, String planId, String jobId, Date createTime, Date updateTime,
			Long creater, Long modifier) {
		this.id = id;
		this.frequencyType = frequencyType;
		// executionTime is a primitive int and cannot hold null, so a missing stored value must be
		// mapped to a number before construction.
		this.executionTime = executionTime;
		this.compareScheme = compareScheme;
		this.planId = planId;
		this.jobId = jobId;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.creater = creater;
		this.modifier = modifier;
	}

	public Long getId() {
		return id;
	}

	public CtCpMonitorFrequencyType getFrequencyType() {
		return frequencyType;
	}

	public int getExecutionTime() {
		return executionTime;
	}

	public DynamicObjectCollection getCompareScheme() {
		return compareScheme;
	}

	public String getPlanId() {
		return planId;
	}

	public String getJobId() {
		return jobId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public Long getCreater() {
		return creater;
	}

	public Long getModifier() {
		return modifier;
	}
}
