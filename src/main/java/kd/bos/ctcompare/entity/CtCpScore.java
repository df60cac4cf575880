/*
 * Wraps a single optional CtCpCondition, which is null by default.
 */
package kd.bos.ctcompare.entity;

/**
 * 比对范围，condition为空时不过滤源单
 */
public class CtCpScore {

	private CtCpCondition condition;

	public CtCpCondition getCondition() {
		return condition;
	}

	public void setCondition(CtCpCondition condition) {
		this.condition = condition;
	}
}
