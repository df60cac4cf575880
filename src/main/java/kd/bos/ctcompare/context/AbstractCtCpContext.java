/*
 * Shared state for the context objects of the compare stages: the rule metadata and its parsed
 * rule element, the source entity type, the task id and the target entity, account and tenant. It
 * is plain mutable state with no checks. Nothing is set on construction, so every getter returns
 * null until its setter is called, and each stage subclass adds its own fields on top.
 */
package kd.bos.ctcompare.context;

import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.entity.MainEntityType;

/**
 * 比对任务各环节上下文的公共部分：对比方案、源单实体、任务ID及目标租户信息
 */
public abstract class AbstractCtCpContext {

	private CtCpRuleMetadata ctCpRuleMetadata;

	private CtCpRuleElement ctCpRuleElement;

	/** 源单实体 */
	private MainEntityType sourceMainType;

	private Long taskId;

	/** 目标单实体 */
	private String tEntityKey;

	/** 目标账套 */
	private String tAccountId;

	/** 目标租户 */
	private String tTenantId;

	public CtCpRuleMetadata getCtCpRuleMetadata() {
		return ctCpRuleMetadata;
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

	/**
	 * The accessors keep the field's lowercase t prefix, which gives gettEntityKey and
	 * settEntityKey. The account and tenant accessors below follow the same pattern.
	 */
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
}
