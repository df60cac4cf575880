/* Stand-in for the platform's conversion rule context: the source main entity type of the rule. */
package kd.bos.service.botp.convert;

import kd.bos.entity.MainEntityType;

public class SingleRuleContext {

	private final MainEntityType sourceMainType;

	public SingleRuleContext(MainEntityType sourceMainType) {
		this.sourceMainType = sourceMainType;
	}

	public SingleRuleContext getContext() {
		return this;
	}

	public MainEntityType getSourceMainType() {
		return sourceMainType;
	}
}
