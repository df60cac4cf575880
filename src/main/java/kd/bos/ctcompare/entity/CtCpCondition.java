/*
 * A source bill condition built from a filter-grid condition and a formula, with a text
 * description. The description defaults to an empty string, while the filter and the formula stay
 * null until set.
 */
package kd.bos.ctcompare.entity;

import kd.bos.entity.filter.FilterCondition;

/**
 * 源单匹配条件：过滤表格条件加公式
 */
public class CtCpCondition {

	private FilterCondition filterCondition;

	/** 条件公式 */
	private String expression;

	/** 条件描述 */
	private String description = "";

	public FilterCondition getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
