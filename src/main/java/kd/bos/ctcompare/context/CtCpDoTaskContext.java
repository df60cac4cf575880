package kd.bos.ctcompare.context;

import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.ctcompare.entity.CtCpDoTaskArgs;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.FunctionManage;

/**
 * 执行比对任务（准备单据任务）的上下文
 */
public class CtCpDoTaskContext {

	private CtCpRuleMetadata ctCpRuleMetadata;

	private CtCpRuleElement ctCpRuleElement;

	/** 源单实体 */
	private MainEntityType sourceMainType;

	private Long taskId;

	private String tEntityKey;

	private String tAccountId;

	private String tTenantId;

	private CtCpDoTaskArgs ctCpArgs;

	private TaskEntityType taskEntityType;

	private FunctionManage funcLib;

	private CtCpRuleCompiler ctCpRuleCompiler;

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

	public CtCpDoTaskArgs getCtCpArgs() {
		return ctCpArgs;
	}

	public void setCtCpArgs(CtCpDoTaskArgs ctCpArgs) {
		this.ctCpArgs = ctCpArgs;
	}

	public TaskEntityType getTaskEntityType() {
		return taskEntityType;
	}

	public void setTaskEntityType(TaskEntityType taskEntityType) {
		this.taskEntityType = taskEntityType;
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
}
