/* Plain stand-in of the platform's cross-tenant conversion engine: reads a convert rule stored in bos_ctbotp_convertrule of the current account. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.orm.query.QFilter;

public class CtConvertMetaServiceHelper {
	/** The convert rule with this id, or null if there is none. */
	public static CtConvertRuleMetadata loadMeta(String ruleId, boolean runtime) {
		DynamicObject rule = QueryServiceHelper.queryOne("bos_ctbotp_convertrule",
				"id,sourceentitynumber,targetentitynumber,targettenant,targetdatacenter", new QFilter[]{new QFilter("id", "=", ruleId)});
		return rule == null ? null : new CtConvertRuleMetadata(rule.getString("id"), new CtConvertRuleMetadata.RuleElement(
				rule.getString("sourceentitynumber"), rule.getString("targetentitynumber"), rule.getString("targettenant"),
				rule.getString("targetdatacenter")));
	}
}
