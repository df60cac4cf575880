/*
 * Checks whether the context's comparison task was deleted. If so, it sets the shared skip flag so
 * later steps do nothing; a task that cannot be found does not cause a skip.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskService;

public class CtCpTaskIsDeleteAction extends AbstractCpBillTaskAction {

    public CtCpTaskIsDeleteAction(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        super(context, ctCpBillTaskResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        CtCpTask ctCpTask = CtCpTaskService.queryTaskById(this.context.getTaskId());
        if (ctCpTask != null && ctCpTask.isDelete()) {
            ctCpBillTaskResultManage.setSkipNextAction(true);
        }
    }
}
