/*
 * Updates the task named by the context's task id. It sets status CtCpTaskStatus.B, step
 * CtCpTaskStep.A, the current request user as operator, and fresh create and update times. It also
 * sets the source entity name and the target tenant, account and entity key from the context, then
 * saves through CtCpTaskService.updateTask.
 */
package kd.bos.ctcompare.service.task.addtaskaction;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.context.CtCpAddTaskContext;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.ctcompare.enums.CtCpTaskStep;
import kd.bos.ctcompare.service.task.CtCpResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CtCpUpTaskAction extends AbstractCpAddTaskAction {
    private static final Log log = LogFactory.getLog(CtCpUpTaskAction.class);

    public CtCpUpTaskAction(CtCpAddTaskContext context, CtCpResultManage ctCpResultManage) {
        super(context, ctCpResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        upTask();
    }

    private void upTask() {
        CtCpTask ctCpTask = new CtCpTask();
        ctCpTask.setId(context.getTaskId());
        //更新任务状态为B
        ctCpTask.setStatus(CtCpTaskStatus.B.name());
        ctCpTask.setStep(CtCpTaskStep.A.name());
        //设置当前操作人
        ctCpTask.setOpUser(RequestContext.get().getCurrUserId());
        //修改时间需要更新
        ctCpTask.setCreateTime(new Date());
        ctCpTask.setUpdatetime(new Date());
        // The context's source main type must be set before this step runs, since its name is read
        // directly.
        ctCpTask.setsEntityKey(context.getSourceMainType().getName());
        ctCpTask.settTenantId(context.gettTenantId());
        ctCpTask.settAccountId(context.gettAccountId());
        ctCpTask.settEntityKey(context.gettEntityKey());
        CtCpTaskService.updateTask(ctCpTask);
    }
}
