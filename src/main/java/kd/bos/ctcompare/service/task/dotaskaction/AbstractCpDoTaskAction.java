/*
 * Base for each step of a comparison task run: an action holds the shared task context and a
 * result manager, and action() calls the subclass's doAction() only while the result manager's
 * skip flag is unset. The flag lives in the result manager, so when actions share one manager, an
 * action that sets it makes every later action do nothing.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;

public abstract class AbstractCpDoTaskAction {

	protected CtCpDoTaskContext context;
	
	protected CtCpDoTaskResultManage ctCpDoTaskResultManage;
	
	/**
	 * @return the ctCpResultManage
	 */
	public CtCpDoTaskResultManage getCtCpResultManage() {
		return ctCpDoTaskResultManage;
	}

	/**
	 * @param ctCpDoTaskResultManage the ctCpResultManage to set
	 */
	public void setCtCpResultManage(CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		this.ctCpDoTaskResultManage = ctCpDoTaskResultManage;
	}

	public CtCpDoTaskContext getContext() {
		return context;
	}

	public void setContext(CtCpDoTaskContext context) {
		this.context = context;
	}

	public AbstractCpDoTaskAction(CtCpDoTaskContext context, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		this.context = context;
		this.ctCpDoTaskResultManage = ctCpDoTaskResultManage;
	}

	/**
	 * @return the skipNextAction
	 */
	public boolean isSkipNextAction() {
		// With no result manager there is no skip flag to read, so the action always runs.
		if(this.ctCpDoTaskResultManage != null) {
			return this.ctCpDoTaskResultManage.isSkipNextAction();
		}
		return false;
	}

	/**
	 * @param skipNextAction the skipNextAction to set
	 */
	public void setSkipNextAction(boolean skipNextAction) {
		// Unlike isSkipNextAction, this has no null check, so a result manager must be set first.
		this.ctCpDoTaskResultManage.setSkipNextAction(skipNextAction);
	}
	public void action() {
		//如果前面指定了跳过下一个动作，则真正跳过下一个action。
		if(!this.isSkipNextAction()) {
			doAction();
		}
	}
	protected void doAction() {
	}
}
