/* Stand-in for the platform's common cross-tenant MQ: message types; the registration file binds each name to its consumer. */
package kd.bos.svc.mq;

public enum CtMqServiceEnum {
	CT_MQ_MONITORTASK, CT_MQ_MONITORSUMMARY, CT_MQ_RETRY;

	public String getType() {
		return name();
	}
}
