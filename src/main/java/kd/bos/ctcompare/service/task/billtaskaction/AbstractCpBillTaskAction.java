/*
 * One step of a per-batch bill comparison pipeline. All steps share a task context and a result
 * manager, and action runs doAction only while the manager's skip flag is clear, so a step that
 * sets the flag stops every later step.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;

public abstract class AbstractCpBillTaskAction {

    protected CtCpBillTaskContext context;
    protected CtCpBillTaskResultManage ctCpBillTaskResultManage;

    public CtCpBillTaskContext getContext() {
        return context;
    }

    public void setContext(CtCpBillTaskContext context) {
        this.context = context;
    }

    public CtCpBillTaskResultManage getCtCpBillTaskResultManage() {
        return ctCpBillTaskResultManage;
    }

    public void setCtCpBillTaskResultManage(CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        this.ctCpBillTaskResultManage = ctCpBillTaskResultManage;
    }

    public AbstractCpBillTaskAction(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        this.context = context;
        this.ctCpBillTaskResultManage = ctCpBillTaskResultManage;
    }

    /**
     * With no result manager the step is never skipped.
     */
    public boolean isSkipNextAction() {
        if (ctCpBillTaskResultManage != null) {
            return ctCpBillTaskResultManage.isSkipNextAction();
        }
        return false;
    }

    /**
     * Needs a non-null result manager. The flag lives there, not here, so every step sharing that
     * manager sees it.
     */
    public void setSkipNextAction(boolean skipNextAction) {
        this.ctCpBillTaskResultManage.setSkipNextAction(skipNextAction);
    }

    public void action() {
        if (!isSkipNextAction()) {
            doAction();
        }
    }

    protected void doAction() {

    }
}
