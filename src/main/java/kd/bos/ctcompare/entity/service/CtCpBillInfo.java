/*
 * Working object for one source bill during comparison. It holds two string-to-string maps, one
 * for basis values and one for compared field values, plus the list of bills matched to it. The
 * maps and the list start empty and have no setters, so they are filled through the getters.
 */
package kd.bos.ctcompare.entity.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 比对中的源单
 */
public class CtCpBillInfo {

	private Long sBillId;

	/** 比对依据：源单字段 -> 值 */
	private Map<String, String> basisMap = new HashMap<>();

	/** 比对字段：源单字段 -> 值 */
	private Map<String, String> fieldMap = new HashMap<>();

	/** 匹配到的目标单 */
	private List<CtCpTBill> tBills = new ArrayList<>();

	public Long getsBillId() {
		return sBillId;
	}

	public void setsBillId(Long sBillId) {
		this.sBillId = sBillId;
	}

	public Map<String, String> getBasisMap() {
		return basisMap;
	}

	public Map<String, String> getFieldMap() {
		return fieldMap;
	}

	public List<CtCpTBill> gettBills() {
		return tBills;
	}
}
