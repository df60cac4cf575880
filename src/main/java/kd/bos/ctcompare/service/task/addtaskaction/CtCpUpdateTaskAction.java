/*
 * Writes the same task update as CtCpUpTaskAction but with status CtCpTaskStatus.A. The task named
 * by the context's task id gets step A, the current request user, fresh create and update times,
 * and the source and target keys from the context, saved through CtCpTaskService.updateTask.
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

public class CtCpUpdateTaskAction extends AbstractCpAddTaskAction {

    public CtCpUpdateTaskAction(CtCpAddTaskContext context, CtCpResultManage ctCpResultManage) {
        super(context, ctCpResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        CtCpTask ctCpTask = new CtCpTask();
        ctCpTask.setId(context.getTaskId());
        //更新任务状态为A
        ctCpTask.setStatus(CtCpTaskStatus.A.name());
        ctCpTask.setStep(CtCpTaskStep.A.name());
        //设置当前操作人
        ctCpTask.setOpUser(RequestContext.get().getCurrUserId());
        //修改时间需要更新
        ctCpTask.setCreateTime(new Date());
        ctCpTask.setUpdatetime(new Date());
        // The context's source main type must already be set, since its name is read directly.
        ctCpTask.setsEntityKey(context.getSourceMainType().getName());
        ctCpTask.settTenantId(context.gettTenantId());
        ctCpTask.settAccountId(context.gettAccountId());
        ctCpTask.settEntityKey(context.gettEntityKey());
        CtCpTaskService.updateTask(ctCpTask);
    }
}
