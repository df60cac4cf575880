/*
 * Query parameters for a per-tenant summary: a monitor scheme ID and a day count, both boxed and
 * null until set.
 */
package kd.bos.ctcompare.entity.monitor;

/**
 * 按租户汇总的查询参数
 */
public class CtCpBillTenantSummaryArgs {

	/** 监控方案ID */
	private Long monitorSchemeId;

	/** 统计天数 */
	private Integer days;

	public Long getMonitorSchemeId() {
		return monitorSchemeId;
	}

	public void setMonitorSchemeId(Long monitorSchemeId) {
		this.monitorSchemeId = monitorSchemeId;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}
}
