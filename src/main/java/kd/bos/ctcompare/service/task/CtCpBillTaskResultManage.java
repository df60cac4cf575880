/*
 * Holds the outcome of running one bill comparison subtask: success and exception flags, a
 * message, a comparison report, and flags telling the caller to skip the next action, that a
 * downward bill lookup passed its maximum size, or that the task finished. A new instance starts
 * as successful, with a freshly constructed CtCpReport, a null message and every other flag false.
 */
package kd.bos.ctcompare.service.task;

import kd.bos.ctcompare.entity.report.CtCpReport;

/**
 * 比对单据任务子任务运行结果对象
 */
public class CtCpBillTaskResultManage extends AbstractCtCpResultManage {

	/**
	 * 是否跳过下一步action
	 */
	private boolean skipNextAction = false;
	/**
	 * 向下查单据超过最大限制
	 */
	private boolean lookDownBillOverMaxSize = false;
	/**
	 * 比对报告
	 */
	private CtCpReport ctCpReport = new CtCpReport();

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

	public boolean isTaskFinish() {
		return isTaskFinish;
	}

	public void setTaskFinish(boolean taskFinish) {
		isTaskFinish = taskFinish;
	}

	/**
	 * Declared after its accessors, but initialised like the other flags: it stays false until
	 * setTaskFinish is called.
	 */
	private boolean isTaskFinish = false;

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

	public CtCpReport getCtCpReport() {
		return ctCpReport;
	}

	public void setCtCpReport(CtCpReport ctCpReport) {
		this.ctCpReport = ctCpReport;
	}

	public boolean isLookDownBillOverMaxSize() {
		return lookDownBillOverMaxSize;
	}

	public void setLookDownBillOverMaxSize(boolean lookDownBillOverMaxSize) {
		this.lookDownBillOverMaxSize = lookDownBillOverMaxSize;
	}

}
