/*
 * Wraps the list of compare field pairs. The list starts empty, and the getter returns the list
 * itself.
 */
package kd.bos.ctcompare.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 比对字段
 */
public class CtCpField {

	private List<CtCpFieldItem> ctCpFieldItems = new ArrayList<>();

	public List<CtCpFieldItem> getCtCpFieldItems() {
		return ctCpFieldItems;
	}

	public void setCtCpFieldItems(List<CtCpFieldItem> ctCpFieldItems) {
		this.ctCpFieldItems = ctCpFieldItems;
	}
}
