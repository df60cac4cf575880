/*
 * Carries the outcome of adding a comparison task as plain mutable state. Success starts true, the
 * exception, skip-next-action and no-task-update flags start false, and the message starts null.
 * Callers set each field through its setter and read it back through its getter, and no field
 * depends on another.
 */
package kd.bos.ctcompare.service.task;

/**
 * 添加比对任务的运行结果（以JSON返回调用方）
 */
public class CtCpResultManage extends AbstractCtCpResultManage {

	/**
	 * 是否执行成功
	 */
	private boolean success = true;

	/**
	 * 执行信息
	 */
	private String message;
	/**
	 * 是否执行异常
	 */
	private boolean isException;
	/**
	 * 是否跳过下一步action
	 */
	private boolean skipNextAction = false;
	/**
	 * 是否不更新任务结果
	 */
	private boolean notUpdateTask = false;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isException() {
		return isException;
	}

	public void setException(boolean exception) {
		isException = exception;
	}

	public boolean isSkipNextAction() {
		return skipNextAction;
	}

	public void setSkipNextAction(boolean skipNextAction) {
		this.skipNextAction = skipNextAction;
	}

	public boolean isNotUpdateTask() {
		return notUpdateTask;
	}

	public void setNotUpdateTask(boolean notUpdateTask) {
		this.notUpdateTask = notUpdateTask;
	}
}
