/*
 * Arguments for compare work on one batch: the inherited scheme and task ids plus the batch
 * number.
 */
package kd.bos.ctcompare.entity;

/**
 * 执行一个批次单据比对的消息参数
 */
public class CtCpBillTaskArgs extends AbstractCtCpArgs {

	private static final long serialVersionUID = 1L;

	/** 批次号（批次任务ID） */
	private Long batchNo;

	public Long getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(Long batchNo) {
		this.batchNo = batchNo;
	}
}
