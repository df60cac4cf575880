package kd.bos.ctcompare.context;

import java.util.List;
import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * 生成一个批次单据任务的上下文
 */
public class CtCpTaskBatchContext {

	private CtCpRuleMetadata ctCpRuleMetadata;

	private CtCpRuleElement ctCpRuleElement;

	/** 源单实体 */
	private MainEntityType sourceMainType;

	private Long taskId;

	private String tEntityKey;

	private String tAccountId;

	private String tTenantId;

	private Long batchNo;

	private TaskEntityType taskEntityType;

	private CtCpRuleCompiler ctCpRuleCompiler;

	/** 本批次的源单数据，批次执行完即被清空 */
	private List<DynamicObject> dynamicObjects;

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

	public Long getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(Long batchNo) {
		this.batchNo = batchNo;
	}

	public TaskEntityType getTaskEntityType() {
		return taskEntityType;
	}

	public void setTaskEntityType(TaskEntityType taskEntityType) {
		this.taskEntityType = taskEntityType;
	}

	public void setCtCpRuleCompiler(CtCpRuleCompiler ctCpRuleCompiler) {
		this.ctCpRuleCompiler = ctCpRuleCompiler;
	}

	public List<DynamicObject> getDynamicObjects() {
		return dynamicObjects;
	}

	public void setDynamicObjects(List<DynamicObject> dynamicObjects) {
		this.dynamicObjects = dynamicObjects;
	}
}
