/*
 * Groups bill-task summaries per tenant/account pair, using CtCpTanantInfo keys whose value-based
 * equals makes equal pairs share one entry.
 */
package kd.bos.ctcompare.entity.monitor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ctcompare.entity.CtCpTanantInfo;

/**
 * 按目标租户的单据任务汇总
 */
public class CtCpBillTaskTenantSummary {

	/**
	 * Starts as an empty HashMap so callers can put entries without a null check, and the getter
	 * hands out this same live map.
	 */
	private Map<CtCpTanantInfo, CtCpBillTaskSummary> tenantBillTaskSummaryMap = new HashMap<>();

	public Map<CtCpTanantInfo, CtCpBillTaskSummary> getTenantBillTaskSummaryMap() {
		return tenantBillTaskSummaryMap;
	}

	public void setTenantBillTaskSummaryMap(Map<CtCpTanantInfo, CtCpBillTaskSummary> tenantBillTaskSummaryMap) {
		this.tenantBillTaskSummaryMap = tenantBillTaskSummaryMap;
	}
}
