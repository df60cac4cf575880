/*
 * Runs the same pipeline as CtCpTaskEngineServiceImpl against a task that already exists. It
 * reuses the task id carried in the args and inserts no new task record.
 */
package kd.bos.ctcompare.service.task.taskservice;

import kd.bos.ctcompare.entity.AbstractCtCpArgs;
import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.service.task.CtCpResultManage;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;

public class CtCpTaskTryEngineServiceImpl extends CtCpTaskEngineServiceImpl {
    @Override
    public void init(AbstractCtCpArgs abstractCtCpArgs) {
        this.ctCpResultManage = new CtCpResultManage();
        this.ctCpArgs = (CtCpArgs) abstractCtCpArgs;
        // Takes the id from the args instead of generating one, so updates and actions target the
        // existing task.
        this.taskId = ctCpArgs.getTaskId();
        this.ctCpRuleMetadata = CpRuleMetaServiceHelper.loadMeta(ctCpArgs.getCpSchemeId(), false);
    }

    @Override
    public void addTask() {
        // 此处不执行任务表插入操作

    }
}
