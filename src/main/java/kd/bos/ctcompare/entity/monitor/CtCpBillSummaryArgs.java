/*
 * Mutable parameter holder for a bill-comparison summary query. A caller fills the monitor scheme,
 * day count, entity key, the tTenantId/tAccountId pair and optional status codes through setters,
 * and the query side reads them back through getters. Every field starts null, so a filter that
 * was never set reads as null rather than as a default value.
 */
package kd.bos.ctcompare.entity.monitor;

/**
 * 单据比对汇总查询参数
 */
public class CtCpBillSummaryArgs {

	/** 监控方案ID */
	private Long monitorSchemeId;

	/** 统计天数 */
	private Integer days;

	/** 源单实体 */
	private String entityKey;

	private String tTenantId;

	private String tAccountId;

	/** 单据任务状态，为空时不过滤 */
	private String[] status;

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

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public String gettTenantId() {
		return tTenantId;
	}

	public void settTenantId(String tTenantId) {
		this.tTenantId = tTenantId;
	}

	public String gettAccountId() {
		return tAccountId;
	}

	public void settAccountId(String tAccountId) {
		this.tAccountId = tAccountId;
	}

	public String[] getStatus() {
		return status;
	}

	/**
	 * Stores the caller's array reference without copying it, so later changes to that array also
	 * show through getStatus.
	 */
	public void setStatus(String[] status) {
		this.status = status;
	}
}
