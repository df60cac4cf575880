/*
 * Wrapper around one CtCpRuleElement, the unit that CtCpRuleReader returns and CtCpRuleWriter
 * saves.
 */
package kd.bos.ctcompare.metadata;

import kd.bos.ctcompare.entity.CtCpRuleElement;

/**
 * 对比方案元数据
 */
public class CtCpRuleMetadata {

	private CtCpRuleElement ruleElement;

	public CtCpRuleElement getRuleElement() {
		return ruleElement;
	}

	public void setRuleElement(CtCpRuleElement ruleElement) {
		this.ruleElement = ruleElement;
	}
}
