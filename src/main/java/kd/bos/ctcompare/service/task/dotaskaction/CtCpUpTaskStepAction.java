/*
 * Writes step C and the current update time for the current task, using a new CtCpTask that
 * carries only the id, step and time. Unlike the step-B action, it takes no lock and does not
 * check the stored step first.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import java.util.Date;

import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.enums.CtCpTaskStep;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskService;

public class CtCpUpTaskStepAction extends AbstractCpDoTaskAction {

	public CtCpUpTaskStepAction(CtCpDoTaskContext context, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		super(context, ctCpDoTaskResultManage);
	}

	@Override
	protected void doAction() {
		super.doAction();
		CtCpTask ctCpTask = new CtCpTask();
		ctCpTask.setStep(CtCpTaskStep.C.name());
		ctCpTask.setId(getContext().getTaskId());
		ctCpTask.setUpdatetime(new Date());
		CtCpTaskService.updateTask(ctCpTask);
	}
}
