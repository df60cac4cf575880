/* Plain stand-in of the platform's cross-tenant conversion engine: a sync log record of the source account. */
package kd.bos.entity.ctbotp.sync;

public class SyncLog {
	private final Long id;
	private final Long sbillId;
	private final Long tbillId;
	private final String ruleId;
	private final Long opUser;
	private final String sourceOperate;

	public SyncLog(Long id, Long sbillId, Long tbillId, String ruleId, Long opUser, String sourceOperate) {
		this.id = id;
		this.sbillId = sbillId;
		this.tbillId = tbillId;
		this.ruleId = ruleId;
		this.opUser = opUser;
		this.sourceOperate = sourceOperate;
	}

	public Long getId() {
		return id;
	}

	public Long getSbillId() {
		return sbillId;
	}

	public Long getTbillId() {
		return tbillId;
	}

	public String getRuleId() {
		return ruleId;
	}

	public Long getOpUser() {
		return opUser;
	}

	public String getSourceOperate() {
		return sourceOperate;
	}
}
