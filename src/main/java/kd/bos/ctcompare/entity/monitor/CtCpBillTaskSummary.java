/*
 * Three bill-task counters held as primitive ints, so a summary that was never filled reads as
 * zero in each count rather than null.
 */
package kd.bos.ctcompare.entity.monitor;

/**
 * 单据任务汇总数量
 */
public class CtCpBillTaskSummary {

	/** 没有下游单据 */
	private int noDownBillCount;

	/** 异常及失败 */
	private int exceptionCount;

	/** 成功 */
	private int successCount;

	public int getNoDownBillCount() {
		return noDownBillCount;
	}

	/**
	 * The setters overwrite the count rather than add to it, so any accumulation across tasks is
	 * left to the caller.
	 */
	public void setNoDownBillCount(int noDownBillCount) {
		this.noDownBillCount = noDownBillCount;
	}

	public int getExceptionCount() {
		return exceptionCount;
	}

	public void setExceptionCount(int exceptionCount) {
		this.exceptionCount = exceptionCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}
}
