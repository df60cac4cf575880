/*
 * Context for running a compare task as far as preparing its bill tasks: the shared context plus
 * the do-task arguments, the task entity types, a function library and a rule compiler. Unlike the
 * two batch contexts, it carries no source rows.
 */
package kd.bos.ctcompare.context;

import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.ctcompare.entity.CtCpDoTaskArgs;
import kd.bos.entity.function.FunctionManage;

/**
 * 执行比对任务（准备单据任务）的上下文
 */
public class CtCpDoTaskContext extends AbstractCtCpContext {

	private CtCpDoTaskArgs ctCpArgs;

	private TaskEntityType taskEntityType;

	private FunctionManage funcLib;

	private CtCpRuleCompiler ctCpRuleCompiler;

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
