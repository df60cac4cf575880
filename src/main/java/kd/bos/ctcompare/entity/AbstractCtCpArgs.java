/*
 * Serializable base class for the argument objects of compare tasks. Every subclass inherits the
 * compare scheme id and the task id held here.
 */
package kd.bos.ctcompare.entity;

import java.io.Serializable;

/**
 * 比对任务参数基类
 */
public abstract class AbstractCtCpArgs implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 对比方案ID */
	private String cpSchemeId;

	/** 比对任务ID */
	private Long taskId;

	public String getCpSchemeId() {
		return cpSchemeId;
	}

	public void setCpSchemeId(String cpSchemeId) {
		this.cpSchemeId = cpSchemeId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
}
