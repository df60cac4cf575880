package kd.bos.ctcompare.context;

import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.enums.CtCpType;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.FunctionManage;

/**
 * 执行比对单据任务（一个批次）的上下文
 */
public class CtCpBillTaskContext {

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

	private CtCpType ctCpType;

	private FunctionManage funcLib;

	private CtCpRuleCompiler ctCpRuleCompiler;

	/** 本批次的源单数据 */
	private DynamicObjectCollection dynamicObjects;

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
