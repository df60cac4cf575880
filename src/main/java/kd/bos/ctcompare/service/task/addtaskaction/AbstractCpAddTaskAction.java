/*
 * Base for one step in the add-task flow: each step holds a shared CtCpAddTaskContext and
 * CtCpResultManage. Callers invoke action(), which runs the subclass's doAction() only while the
 * result manager's skip flag is clear. Steps built with the same manager share that flag, so a
 * step that sets it stops every later step that checks it.
 */
package kd.bos.ctcompare.service.task.addtaskaction;

import kd.bos.ctcompare.context.CtCpAddTaskContext;
import kd.bos.ctcompare.service.task.CtCpResultManage;

public abstract class AbstractCpAddTaskAction {

    protected CtCpAddTaskContext context;
    protected CtCpResultManage ctCpResultManage;

    public CtCpResultManage getCtCpAddTaskResultManage() {
        return ctCpResultManage;
    }

    public void setCtCpAddTaskResultManage(CtCpResultManage ctCpResultManage) {
        this.ctCpResultManage = ctCpResultManage;
    }

    public CtCpAddTaskContext getContext() {
        return context;
    }

    public void setContext(CtCpAddTaskContext context) {
        this.context = context;
    }

    public AbstractCpAddTaskAction(CtCpAddTaskContext context, CtCpResultManage ctCpResultManage) {
        this.context = context;
        this.ctCpResultManage = ctCpResultManage;
    }

    /**
     * A null manager counts as not skipping, so action() still runs doAction().
     */
    public boolean isSkipNextAction() {
        if (ctCpResultManage != null) {
            return ctCpResultManage.isSkipNextAction();
        }
        return false;
    }

    public void setSkipNextAction(boolean skipNextAction) {
        ctCpResultManage.setSkipNextAction(skipNextAction);
    }

    public void action() {
        if (!isSkipNextAction()) {
            doAction();
        }

    }

    protected void doAction() {
    };
}
