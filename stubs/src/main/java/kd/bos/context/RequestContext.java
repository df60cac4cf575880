/* Stand-in for the platform's request context: tenant, account and user of the current thread. */
package kd.bos.context;

public class RequestContext {
	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();
	private String tenantId;
	private String accountId;
	private long currUserId;

	public static RequestContext get() {
		return CURRENT.get();
	}

	/** Creates a context, installs it on the current thread and returns it. */
	public static RequestContext create(String tenantId, String accountId, long userId) {
		RequestContext rc = new RequestContext();
		rc.tenantId = tenantId;
		rc.accountId = accountId;
		rc.currUserId = userId;
		set(rc);
		return rc;
	}

	/** Installs a copy of rc on the current thread and returns the copy. */
	public static RequestContext copyAndSet(RequestContext rc) {
		return create(rc.tenantId, rc.accountId, rc.currUserId);
	}

	/** Installs rc as is; null clears the thread's context. */
	public static void set(RequestContext rc) {
		if (rc == null)
			CURRENT.remove();
		else
			CURRENT.set(rc);
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	public long getCurrUserId() {
		return currUserId;
	}
}
