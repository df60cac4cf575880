/*
 * Context for running one batch of bill compares. On top of the shared context it holds the batch
 * number, the task entity types, the CtCpType, a function library, a rule compiler and the batch's
 * source bills as a DynamicObjectCollection. It is a holder filled through its setters, and
 * nothing in it is computed.
 */
package kd.bos.ctcompare.context;

import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.ctcompare.enums.CtCpType;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.function.FunctionManage;

/**
 * 执行比对单据任务（一个批次）的上下文
 */
public class CtCpBillTaskContext extends AbstractCtCpContext {

	private Long batchNo;

	private TaskEntityType taskEntityType;

	private CtCpType ctCpType;

	private FunctionManage funcLib;

	private CtCpRuleCompiler ctCpRuleCompiler;

	/** 本批次的源单数据 */
	private DynamicObjectCollection dynamicObjects;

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

	public CtCpType getCtCpType() {
		return ctCpType;
	}

	public void setCtCpType(CtCpType ctCpType) {
		this.ctCpType = ctCpType;
	}

	public FunctionManage getFuncLib() {
		return funcLib;
	}

	public void setFuncLib(FunctionManage funcLib) {
		this.funcLib = funcLib;
	}

	public CtCpRuleCompiler getCtCpRuleCompiler() {
		return ctCpRuleCompiler;
	}

	public void setCtCpRuleCompiler(CtCpRuleCompiler ctCpRuleCompiler) {
		this.ctCpRuleCompiler = ctCpRuleCompiler;
	}

	public DynamicObjectCollection getDynamicObjects() {
		return dynamicObjects;
	}

	public void setDynamicObjects(DynamicObjectCollection dynamicObjects) {
		this.dynamicObjects = dynamicObjects;
	}
}
