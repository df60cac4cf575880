/*
 * Holds one matched bill's ID, its number and a field-to-value map, and is stored in
 * CtCpBillInfo.tBills. The map has no setter, so it is filled through getFieldMap.
 */
package kd.bos.ctcompare.entity.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 匹配到的目标单
 */
public class CtCpTBill {

	private Long tBillId;

	private String billNo;

	/** 目标单字段 -> 值 */
	private Map<String, String> fieldMap = new HashMap<>();

	public Long gettBillId() {
		return tBillId;
	}

	public void settBillId(Long tBillId) {
		this.tBillId = tBillId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Map<String, String> getFieldMap() {
		return fieldMap;
	}
}
