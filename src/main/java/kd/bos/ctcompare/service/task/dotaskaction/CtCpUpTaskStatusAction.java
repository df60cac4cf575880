/*
 * Moves a task from step A to step B under a distributed lock, so only one runner claims it. The
 * lock key joins the tenant id, account id, "upstep" and the task id. If the lock is busy, or the
 * stored task exists and is not at step A, the action sets the skip flag, so later actions do not
 * run.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.enums.CtCpTaskStep;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.dlock.DLock;

public class CtCpUpTaskStatusAction extends AbstractCpDoTaskAction {

	public CtCpUpTaskStatusAction(CtCpDoTaskContext context, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		super(context, ctCpDoTaskResultManage);
	}

	@Override
	protected void doAction() {
		super.doAction();
		String uniqueTaskKey = getUniqueTaskKey();
		DLock lock = null;
		try {
			lock = DLock.create(uniqueTaskKey);
			boolean isLock = lock.tryLock();
			if(!isLock) {
				this.ctCpDoTaskResultManage.setSkipNextAction(true);
				return;
			}
			CtCpTask queryTask = CtCpTaskService.queryTaskById(getContext().getTaskId());
			// A task that is not found (null) is not skipped, so the update still runs for that
			// id.
			if(queryTask != null && !CtCpTaskStep.A.name().equals(queryTask.getStep())) {
				this.ctCpDoTaskResultManage.setSkipNextAction(true);
				return;
			}
			CtCpTask ctCpTask = new CtCpTask();
			ctCpTask.setStep(CtCpTaskStep.B.name());
			ctCpTask.setId(getContext().getTaskId());
			ctCpTask.setUpdatetime(new Date());
			CtCpTaskService.updateTask(ctCpTask);
		}catch (Exception e) {
			throw e;
		}finally {
			if(lock != null) {
				lock.unlock();
			}
		}
	}
	/**
	 * Example: tenant t1, account a1 and task 42 give the key t1a1upstep42.
	 */
	private String getUniqueTaskKey() {
		StringBuilder uniqueTaskKey = new StringBuilder();
		uniqueTaskKey.append(RequestContext.get().getTenantId());
		uniqueTaskKey.append(RequestContext.get().getAccountId());
		uniqueTaskKey.append("upstep");
		uniqueTaskKey.append(context.getTaskId());
		return uniqueTaskKey.toString();
	}
}
