/*
 * Immutable value pairing a tenant ID with an account ID, built to be a hash key. equals and
 * hashCode both use exactly these two fields, so two instances holding the same pair share one map
 * entry.
 */
package kd.bos.ctcompare.entity;

import java.util.Objects;

/**
 * 租户信息（租户ID与账套ID），按两者判等
 */
public class CtCpTanantInfo {

	private final String tenantId;

	private final String accountId;

	public CtCpTanantInfo(String tenantId, String accountId) {
		this.tenantId = tenantId;
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CtCpTanantInfo)) {
			return false;
		}
		CtCpTanantInfo other = (CtCpTanantInfo) o;
		// Objects.equals accepts null on either side, so two instances whose fields are both null
		// compare equal.
		return Objects.equals(tenantId, other.tenantId) && Objects.equals(accountId, other.accountId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(tenantId, accountId);
	}
}
