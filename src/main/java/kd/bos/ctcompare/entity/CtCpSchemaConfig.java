/*
 * Holds, as text, the names of a scheme's bill task table and batch task table. Both are null
 * until set.
 */
package kd.bos.ctcompare.entity;

/**
 * 方案的任务表配置（保存方案时生成）
 */
public class CtCpSchemaConfig {

	/** 单据任务表 */
	private String billCpTaskTb;

	/** 批次任务表 */
	private String cpTaskBatchTb;

	public String getBillCpTaskTb() {
		return billCpTaskTb;
	}

	public void setBillCpTaskTb(String billCpTaskTb) {
		this.billCpTaskTb = billCpTaskTb;
	}

	public String getCpTaskBatchTb() {
		return cpTaskBatchTb;
	}

	public void setCpTaskBatchTb(String cpTaskBatchTb) {
		this.cpTaskBatchTb = cpTaskBatchTb;
	}
}
