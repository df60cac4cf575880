/* Plain stand-in of the platform's cross-tenant conversion engine: the arguments of a push. */
package kd.bos.entity.ctbotp.runtime;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public class CtPushArgs {
	private String ruleId;
	private String syncType;
	private String targetEntityNumber;
	private String sourceEntityNumber;
	private String tTenantCode;
	private String tAccountId;
	private boolean checkPushAgain;
	private String sourceOperate;
	private List<ListSelectedRow> selectedRows;
	private boolean autoTry;
	private Long tryUser;

	/** A copy of src with selectedRows as its selected rows. */
	public static CtPushArgs copyAndSet(CtPushArgs src, List<ListSelectedRow> selectedRows) {
		CtPushArgs args = new CtPushArgs();
		args.ruleId = src.ruleId;
		args.syncType = src.syncType;
		args.targetEntityNumber = src.targetEntityNumber;
		args.sourceEntityNumber = src.sourceEntityNumber;
		args.tTenantCode = src.tTenantCode;
		args.tAccountId = src.tAccountId;
		args.checkPushAgain = src.checkPushAgain;
		args.sourceOperate = src.sourceOperate;
		args.selectedRows = selectedRows;
		args.autoTry = src.autoTry;
		args.tryUser = src.tryUser;
		return args;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	public String gettTenantCode() {
		return tTenantCode;
	}

	public void settTenantCode(String tTenantCode) {
		this.tTenantCode = tTenantCode;
	}

	public String gettAccountId() {
		return tAccountId;
	}

	public void settAccountId(String tAccountId) {
		this.tAccountId = tAccountId;
	}

	public void setCheckPushAgain(boolean checkPushAgain) {
		this.checkPushAgain = checkPushAgain;
	}

	public String getSourceOperate() {
		return sourceOperate;
	}

	public void setSourceOperate(String sourceOperate) {
		this.sourceOperate = sourceOperate;
	}

	public List<ListSelectedRow> getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(List<ListSelectedRow> selectedRows) {
		this.selectedRows = selectedRows;
	}

	public void setAutoTry(boolean autoTry) {
		this.autoTry = autoTry;
	}

	public Long getTryUser() {
		return tryUser;
	}

	public void setTryUser(Long tryUser) {
		this.tryUser = tryUser;
	}
}
