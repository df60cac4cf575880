/*
 * Re-push message parameter holding one comparison scheme ID and a list of bill keys.
 */
package kd.bos.ctcompare.entity.retry;

import java.util.ArrayList;
import java.util.List;

/**
 * 重推消息参数
 */
public class CtCpReTryArgs {

	/** 对比方案ID */
	private String cpScheme;

	/** 没有下游单据的源单主键 */
	private List<Long> billIds = new ArrayList<>();

	public String getCpScheme() {
		return cpScheme;
	}

	public void setCpScheme(String cpScheme) {
		this.cpScheme = cpScheme;
	}

	public List<Long> getBillIds() {
		return billIds;
	}

	/**
	 * Replaces the list created at construction; after a null is set, getBillIds returns null and
	 * adding to it throws NullPointerException.
	 */
	public void setBillIds(List<Long> billIds) {
		this.billIds = billIds;
	}
}
