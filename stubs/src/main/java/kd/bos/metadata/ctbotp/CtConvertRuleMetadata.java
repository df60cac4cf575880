/* Plain stand-in of the platform's cross-tenant conversion engine: a stored convert rule (bos_ctbotp_convertrule). */
package kd.bos.metadata.ctbotp;

public class CtConvertRuleMetadata {
	private final String id;
	private final RuleElement ruleElement;

	public CtConvertRuleMetadata(String id, RuleElement ruleElement) {
		this.id = id;
		this.ruleElement = ruleElement;
	}

	public String getId() {
		return id;
	}

	public RuleElement getRuleElement() {
		return ruleElement;
	}

	public static class RuleElement {
		private final String sourceEntityNumber;
		private final String targetEntityNumber;
		private final String targetTenant;
		private final String targetDataCenter;

		public RuleElement(String sourceEntityNumber, String targetEntityNumber, String targetTenant, String targetDataCenter) {
			this.sourceEntityNumber = sourceEntityNumber;
			this.targetEntityNumber = targetEntityNumber;
			this.targetTenant = targetTenant;
			this.targetDataCenter = targetDataCenter;
		}

		public String getSourceEntityNumber() {
			return sourceEntityNumber;
		}

		public String getTargetEntityNumber() {
			return targetEntityNumber;
		}

		/** The target tenant id. */
		public String getTargetTenant() {
			return targetTenant;
		}

		/** The target account id. */
		public String getTargetDataCenter() {
			return targetDataCenter;
		}
	}
}
