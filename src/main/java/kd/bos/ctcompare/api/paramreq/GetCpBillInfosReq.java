/*
 * Request bean for fetching the bills to compare. It names the target entity and the compare type,
 * and carries the source bill infos, the target fields to read and the source values to filter
 * each target field by. Its collections start empty, so a caller can fill them through the getters
 * without creating them first.
 */
package kd.bos.ctcompare.api.paramreq;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctcompare.api.CtCpSBillInfos;

/**
 * 获取对比单据信息的请求参数
 */
public class GetCpBillInfosReq implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 目标实体 */
	private String entityKey;

	/** 比对方式，CtCpType的名称 */
	private String cpType;

	/** 源单信息 */
	private CtCpSBillInfos ctCpSBillInfos;

	/** 目标比对字段 */
	private Set<String> cpFields = new HashSet<>();

	/** 比对依据：目标字段 -> 源单取值 */
	private Map<String, List<String>> filterMap = new HashMap<>();

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public String getCpType() {
		return cpType;
	}

	public void setCpType(String cpType) {
		this.cpType = cpType;
	}

	public CtCpSBillInfos getCtCpSBillInfos() {
		return ctCpSBillInfos;
	}

	public void setCtCpSBillInfos(CtCpSBillInfos ctCpSBillInfos) {
		this.ctCpSBillInfos = ctCpSBillInfos;
	}

	public Set<String> getCpFields() {
		return cpFields;
	}

	public void setCpFields(Set<String> cpFields) {
		this.cpFields = cpFields;
	}

	/**
	 * Returns the map itself, so each key added here is a target field whose list of source values
	 * becomes part of the request.
	 */
	public Map<String, List<String>> getFilterMap() {
		return filterMap;
	}

	public void setFilterMap(Map<String, List<String>> filterMap) {
		this.filterMap = filterMap;
	}
}
