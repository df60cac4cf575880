/*
 * Runs the batch actions for one task batch context in order. The actions share one
 * CtCpBatchResultManage, which they fill and which is returned. The action list is built on first
 * use and cached in the instance; it holds only the action that creates the comparison bill.
 */
package kd.bos.ctcompare.service.task;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.context.CtCpTaskBatchContext;
import kd.bos.ctcompare.service.task.batchaction.AbstractCpBatchTaskAction;
import kd.bos.ctcompare.service.task.batchaction.CtCpCreBillTaskAction;

public class CtCpBatchExecute {
    private List<AbstractCpBatchTaskAction> cpBatchActions;
    private CtCpTaskBatchContext ctCpTaskBatchContext;

    public CtCpTaskBatchContext getCtCpTaskBatchContext() {
        return ctCpTaskBatchContext;
    }

    public CtCpBatchExecute(CtCpTaskBatchContext ctCpTaskBatchContext) {
        this.ctCpTaskBatchContext = ctCpTaskBatchContext;
    }

    public CtCpBatchResultManage doExcute() {
        CtCpBatchResultManage ctCpResultManage = new CtCpBatchResultManage();
        List<AbstractCpBatchTaskAction> runAction = createActions(ctCpTaskBatchContext, ctCpResultManage);
        // Actions run in list order. When one reports that the rest should be skipped, that action
        // has still run, and the loop stops after it.
        for (AbstractCpBatchTaskAction action : runAction) {
            action.action();

            if (action.isSkipNextAction())
                break;
        }
        return ctCpResultManage;
    }

    private List<AbstractCpBatchTaskAction> createActions(CtCpTaskBatchContext context,
                                                          CtCpBatchResultManage ctCpBatchResultManage) {
        if (cpBatchActions == null) {
            cpBatchActions = new ArrayList<>(16);
            // 创建核对单
            cpBatchActions.add(new CtCpCreBillTaskAction(context, ctCpBatchResultManage));
        }
        return cpBatchActions;
    }

}
