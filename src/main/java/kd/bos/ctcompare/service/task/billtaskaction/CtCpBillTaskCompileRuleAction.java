/*
 * Builds a rule compiler from the context's function library, source main entity type and rule
 * element, and stores it in the context. It then compiles the rule and builds the select string
 * for the source type.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;

public class CtCpBillTaskCompileRuleAction extends AbstractCpBillTaskAction {

    public CtCpBillTaskCompileRuleAction(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        super(context, ctCpBillTaskResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        CtCpRuleCompiler ctCpRuleCompiler = new CtCpRuleCompiler(this.context.getFuncLib(), this.context.getSourceMainType(), this.context.getCtCpRuleElement());
        // Later steps, such as the query and comparison steps, read this compiler and its entity
        // map from the context.
        this.context.setCtCpRuleCompiler(ctCpRuleCompiler);
        ctCpRuleCompiler.compile();
        ctCpRuleCompiler.getCtCpEntityMap().compileSelectString(this.context.getSourceMainType());
    }
}
