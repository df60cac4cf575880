/*
 * Base for one step in the batch flow, built like the add-task base. Steps share a
 * CtCpTaskBatchContext and a CtCpBatchResultManage, and action() calls the subclass's doAction()
 * unless the manager's skip flag is set. The shared manager also carries data between steps, such
 * as the batch numbers a step records.
 */
package kd.bos.ctcompare.service.task.batchaction;

import kd.bos.ctcompare.context.CtCpTaskBatchContext;
import kd.bos.ctcompare.service.task.CtCpBatchResultManage;

public abstract class AbstractCpBatchTaskAction {


    protected CtCpTaskBatchContext context;
    /**
     * Shared by every step built with it, so a skip flag set by one step is seen by the rest.
     */
    protected CtCpBatchResultManage ctCpBatchResultManage;

    public CtCpBatchResultManage getCtCpBatchResultManage() {
        return ctCpBatchResultManage;
    }

    public void setCtCpBatchResultManage(CtCpBatchResultManage ctCpBatchResultManage) {
        this.ctCpBatchResultManage = ctCpBatchResultManage;
    }

    public CtCpTaskBatchContext getContext() {
        return context;
    }

    public void setContext(CtCpTaskBatchContext context) {
        this.context = context;
    }

    public AbstractCpBatchTaskAction(CtCpTaskBatchContext context, CtCpBatchResultManage ctCpBatchResultManage) {
        this.context = context;
        this.ctCpBatchResultManage = ctCpBatchResultManage;
    }

    /**
     * Without a manager the step is never skipped.
     */
    public boolean isSkipNextAction() {
        if (ctCpBatchResultManage != null) {
            return ctCpBatchResultManage.isSkipNextAction();
        }
        return false;
    }

    public void setSkipNextAction(boolean skipNextAction) {
        ctCpBatchResultManage.setSkipNextAction(skipNextAction);
    }

    public void action() {
        if (!isSkipNextAction()) {
            doAction();
        }

    }

    protected void doAction() {
    };

}
