/*
 * Wraps the list of basis field pairs. The list starts empty, and the getter returns the list
 * itself.
 */
package kd.bos.ctcompare.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 比对依据
 */
public class CtCpBasis {

	private List<CtCpBasisItem> ctCpBasisItems = new ArrayList<>();

	public List<CtCpBasisItem> getCtCpBasisItems() {
		return ctCpBasisItems;
	}

	public void setCtCpBasisItems(List<CtCpBasisItem> ctCpBasisItems) {
		this.ctCpBasisItems = ctCpBasisItems;
	}
}
