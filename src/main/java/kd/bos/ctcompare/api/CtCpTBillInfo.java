/*
 * A serializable description of one target bill: its id, its bill number and the values of the
 * compared fields, all kept as text.
 */
package kd.bos.ctcompare.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 目标单信息，fields为比对字段值
 */
public class CtCpTBillInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String billNo;

	/**
	 * Maps a field key to its value as text. It starts empty, and the getter hands out this same
	 * map for callers to fill.
	 */
	private Map<String, String> fields = new HashMap<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}
}
