/*
 * Comparison report that holds the per-bill results and the IDs of bills with no downstream bill,
 * each in a list created empty.
 */
package kd.bos.ctcompare.entity.report;

import java.util.ArrayList;
import java.util.List;

/**
 * 比对报告
 */
public class CtCpReport {

	/** 每张源单的比对结果 */
	private List<CtCpRst> ctCpRsts = new ArrayList<>();

	/** 没有下游单据的源单主键 */
	private List<Long> noHasDownBillIds = new ArrayList<>();

	/**
	 * There are no setters, so callers fill these live lists directly through the getters.
	 */
	public List<CtCpRst> getCtCpRsts() {
		return ctCpRsts;
	}

	public List<Long> getNoHasDownBillIds() {
		return noHasDownBillIds;
	}
}
