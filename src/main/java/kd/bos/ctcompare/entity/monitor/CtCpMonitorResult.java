/*
 * Mutable row model for one monitor result. It ties a monitor scheme, a tenant key and the
 * tenantId/accountId strings to a day count and two counts. The counts are Integer here, unlike
 * the int counters of CtCpBillTaskSummary, so copying from a summary boxes the values. Unboxing a
 * count that was never set throws NullPointerException.
 */
package kd.bos.ctcompare.entity.monitor;

import java.util.Date;

/**
 * 监控结果（bos_ctcp_monitorrst）
 */
public class CtCpMonitorResult {

	private Long id;

	/** 监控方案ID */
	private Long monitorScheme;

	/** 租户（ctsy_tenant）主键 */
	private Long tenant;

	/**
	 * tenantId and accountId have the same two-string shape as CtCpTanantInfo and are stored next
	 * to the numeric tenant key.
	 */
	private String tenantId;

	private String accountId;

	/** 统计天数 */
	private Integer days;

	/**
	 * A boxed count: null means the value was never filled in, which is distinct from zero.
	 */
	private Integer noDownBillCount;

	private Integer exceptionCount;

	/**
	 * Both timestamps are plain Date references that are stored without copying.
	 */
	private Date createTime;

	private Date updateTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMonitorScheme() {
		return monitorScheme;
	}

	public void setMonitorScheme(Long monitorScheme) {
		this.monitorScheme = monitorScheme;
	}

	public Long getTenant() {
		return tenant;
	}

	public void setTenant(Long tenant) {
		this.tenant = tenant;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	public Integer getNoDownBillCount() {
		return noDownBillCount;
	}

	public void setNoDownBillCount(Integer noDownBillCount) {
		this.noDownBillCount = noDownBillCount;
	}

	public Integer getExceptionCount() {
		return exceptionCount;
	}

	public void setExceptionCount(Integer exceptionCount) {
		this.exceptionCount = exceptionCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
