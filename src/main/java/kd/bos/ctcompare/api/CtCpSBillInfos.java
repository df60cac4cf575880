/*
 * A serializable holder that identifies a set of source bills by tenant, account and entity,
 * together with their primary keys. It has no behaviour beyond its getters and setters.
 */
package kd.bos.ctcompare.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 源单信息（源租户、源实体及源单主键）
 */
public class CtCpSBillInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tenantId;

	private String accountId;

	private String entityKey;

	/**
	 * Starts as an empty list, so a new holder reports no bills rather than null. The getter
	 * returns this same list, so ids added through it become part of the holder.
	 */
	private List<Long> billIds = new ArrayList<>();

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

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public List<Long> getBillIds() {
		return billIds;
	}

	public void setBillIds(List<Long> billIds) {
		this.billIds = billIds;
	}
}
