/*
 * Context for adding a compare task: the shared context plus the add-task arguments and the
 * CtCpType chosen for the task.
 */
package kd.bos.ctcompare.context;

import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.enums.CtCpType;

/**
 * 添加比对任务的上下文
 */
public class CtCpAddTaskContext extends AbstractCtCpContext {

	private CtCpArgs ctCpAddTaskArgs;

	private CtCpType ctCpType;

	public CtCpArgs getCtCpAddTaskArgs() {
		return ctCpAddTaskArgs;
	}

	public void setCtCpAddTaskArgs(CtCpArgs ctCpAddTaskArgs) {
		this.ctCpAddTaskArgs = ctCpAddTaskArgs;
	}

	public CtCpType getCtCpType() {
		return ctCpType;
	}

	public void setCtCpType(CtCpType ctCpType) {
		this.ctCpType = ctCpType;
	}
}
