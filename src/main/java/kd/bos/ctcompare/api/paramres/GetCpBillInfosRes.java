/*
 * Response bean for that fetch. It maps each source bill id to the ids of its downstream bills,
 * lists the target bill infos and the source ids that have downstream bills, and flags when the
 * target bills went over a maximum. Every collection starts empty and the flag starts false, so a
 * response with nothing found still carries empty values instead of nulls.
 */
package kd.bos.ctcompare.api.paramres;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctcompare.api.CtCpTBillInfo;

/**
 * 获取对比单据信息的返回结果
 */
public class GetCpBillInfosRes implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 源单主键 -> 下游单据主键 */
	private Map<Long, Set<Long>> linkMap = new HashMap<>();

	/** 目标单信息 */
	private List<CtCpTBillInfo> ctCpTBillInfos = new ArrayList<>();

	/** 有下游单据的源单主键 */
	private List<Long> hasDownBillIds = new ArrayList<>();

	/** 目标单数量超过最大限制 */
	private boolean overMaxSize = false;

	public Map<Long, Set<Long>> getLinkMap() {
		return linkMap;
	}

	public void setLinkMap(Map<Long, Set<Long>> linkMap) {
		this.linkMap = linkMap;
	}

	public List<CtCpTBillInfo> getCtCpTBillInfos() {
		return ctCpTBillInfos;
	}

	public void setCtCpTBillInfos(List<CtCpTBillInfo> ctCpTBillInfos) {
		this.ctCpTBillInfos = ctCpTBillInfos;
	}

	public List<Long> getHasDownBillIds() {
		return hasDownBillIds;
	}

	public void setHasDownBillIds(List<Long> hasDownBillIds) {
		this.hasDownBillIds = hasDownBillIds;
	}

	public boolean getOverMaxSize() {
		return overMaxSize;
	}

	public void setOverMaxSize(boolean overMaxSize) {
		this.overMaxSize = overMaxSize;
	}
}
