package kd.bos.ctcompare.context;

import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.enums.CtCpType;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.entity.MainEntityType;

/**
 * 添加比对任务的上下文
 */
public class CtCpAddTaskContext {

	private CtCpArgs ctCpAddTaskArgs;

	private CtCpRuleMetadata ctCpRuleMetadata;

	private CtCpRuleElement ctCpRuleElement;

	/** 源单实体 */
	private MainEntityType sourceMainType;

	private Long taskId;

	private String tEntityKey;

	private String tAccountId;

	private String tTenantId;

	private CtCpType ctCpType;

	public CtCpArgs getCtCpAddTaskArgs() {
		return ctCpAddTaskArgs;
	}

	public void setCtCpAddTaskArgs(CtCpArgs ctCpAddTaskArgs) {
		this.ctCpAddTaskArgs = ctCpAddTaskArgs;
	}

	public void setCtCpRuleMetadata(CtCpRuleMetadata ctCpRuleMetadata) {
		this.ctCpRuleMetadata = ctCpRuleMetadata;
	}

	public CtCpRuleElement getCtCpRuleElement() {
		return ctCpRuleElement;
	}

	public void setCtCpRuleElement(CtCpRuleElement ctCpRuleElement) {
		this.ctCpRuleElement = ctCpRuleElement;
	}

	public MainEntityType getSourceMainType() {
		return sourceMainType;
	}

	public void setSourceMainType(MainEntityType sourceMainType) {
		this.sourceMainType = sourceMainType;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String gettEntityKey() {
		return tEntityKey;
	}

	public void settEntityKey(String tEntityKey) {
		this.tEntityKey = tEntityKey;
	}

	public String gettAccountId() {
		return tAccountId;
	}

	public void settAccountId(String tAccountId) {
		this.tAccountId = tAccountId;
	}

	public String gettTenantId() {
		return tTenantId;
	}

	public void settTenantId(String tTenantId) {
		this.tTenantId = tTenantId;
	}

	public CtCpType getCtCpType() {
		return ctCpType;
	}

	public void setCtCpType(CtCpType ctCpType) {
		this.ctCpType = ctCpType;
	}
}
