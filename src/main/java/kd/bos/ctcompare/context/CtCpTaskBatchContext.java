/*
 * Context for generating the bill tasks of one batch: the shared context plus the batch number,
 * the task entity types, a rule compiler and the batch's source rows held as a plain List. All of
 * it is filled through setters.
 */
package kd.bos.ctcompare.context;

import java.util.List;
import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 生成一个批次单据任务的上下文
 */
public class CtCpTaskBatchContext extends AbstractCtCpContext {

	private Long batchNo;

	private TaskEntityType taskEntityType;

	private CtCpRuleCompiler ctCpRuleCompiler;

	/** 本批次的源单数据，批次执行完即被清空 */
	private List<DynamicObject> dynamicObjects;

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
