/*
 * Builds the rule compiler from the function library, source main type and rule element, stores it
 * in the context, then compiles it. The function library must already be in the context, and later
 * actions read the compiler from there.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;

/**
 * 编译规则
 */
public class CtCpDoCompileRuleAction extends AbstractCpDoTaskAction {

	public CtCpDoCompileRuleAction(CtCpDoTaskContext context, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		super(context, ctCpDoTaskResultManage);
	}

	@Override
	protected void doAction() {
		super.doAction();
		CtCpRuleCompiler ctCpRuleCompiler = new CtCpRuleCompiler(context.getFuncLib(),context.getSourceMainType(),context.getCtCpRuleElement());
		context.setCtCpRuleCompiler(ctCpRuleCompiler);
		ctCpRuleCompiler.compile();
	}
}
