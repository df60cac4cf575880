/*
 * A text holder for a database route key and the names of the bill task table and the batch task
 * table. Every value is null until set.
 */
package kd.bos.ctcompare.entity;

/**
 * 方案任务表所在的数据库路由及表名
 */
public class CtCpDbInfo {

	private String dbRouteKey;

	private String billTaskTbName;

	private String billBatchTaskTbName;

	public String getDbRouteKey() {
		return dbRouteKey;
	}

	public void setDbRouteKey(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	public void setBillTaskTbName(String billTaskTbName) {
		this.billTaskTbName = billTaskTbName;
	}

	public String getBillBatchTaskTbName() {
		return billBatchTaskTbName;
	}

	public void setBillBatchTaskTbName(String billBatchTaskTbName) {
		this.billBatchTaskTbName = billBatchTaskTbName;
	}
}
