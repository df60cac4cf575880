/*
 * Pairs the two BillEntityType objects a compare uses, one for the bill task table and one for the
 * batch task table, so that a context can hold both as one value.
 */
package kd.bos.ctcompare.context;

import kd.bos.entity.BillEntityType;

/**
 * 本次比对使用的任务实体（别名为方案的单据任务表、批次任务表）
 */
public class TaskEntityType {

	private BillEntityType billTaskEntityType;

	private BillEntityType billBatchTaskEntityType;

	public BillEntityType getBillTaskEntityType() {
		return billTaskEntityType;
	}

	public void setBillTaskEntityType(BillEntityType billTaskEntityType) {
		this.billTaskEntityType = billTaskEntityType;
	}

	public BillEntityType getBillBatchTaskEntityType() {
		return billBatchTaskEntityType;
	}

	public void setBillBatchTaskEntityType(BillEntityType billBatchTaskEntityType) {
		this.billBatchTaskEntityType = billBatchTaskEntityType;
	}
}
