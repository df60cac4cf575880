/*
 * Loads a comparison scheme by ID. One query on the rule entity returns the header columns and the
 * ruleelement JSON, and the JSON is deserialized into a CtCpRuleElement. The header columns then
 * overwrite the matching element fields, and the element is wrapped in CtCpRuleMetadata.
 */
package kd.bos.ctcompare.metadata;

import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 对比方案读取：从bos_ctcompare_rule读出方案定义（ruleelement中的JSON），表头字段以表中的值为准
 */
public class CtCpRuleReader {

	/**
	 * 加载对比方案，方案不存在时返回null
	 *
	 * @param id      方案ID
	 * @param runtime 未使用，总是读取当前版本
	 * @return
	 */
	public CtCpRuleMetadata loadMeta(String id, boolean runtime) {
		// A blank ID returns null before any query is made, the same result as a missing row, so
		// callers cannot tell the two cases apart.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		DynamicObject row = QueryServiceHelper.queryOne(CtCpRuleWriter.ENTITY_RULE,
				"id,number,name,sentitykey,tentitykey,tenantpathnumber,enable,currentverid,ruleelement",
				new QFilter[] { new QFilter("id", "=", id) });
		if (row == null) {
			return null;
		}
		String json = row.getString("ruleelement");
		// An empty ruleelement yields a fresh element, so a row without JSON still loads with only
		// its header fields set.
		CtCpRuleElement element = StringUtils.isBlank(json) ? new CtCpRuleElement()
				: SerializationUtils.fromJsonString(json, CtCpRuleElement.class);
		// The header columns are applied after deserialization so that they override the copies
		// inside the JSON; for example, an enable flag changed in the table but not in ruleelement
		// loads as the table value.
		element.setId(row.getString("id"));
		element.setNumber(row.getString("number"));
		element.setName(row.getString("name"));
		element.setsEntityKey(row.getString("sentitykey"));
		element.settEntityKey(row.getString("tentitykey"));
		element.setTenantPathNumber(row.getString("tenantpathnumber"));
		element.setEnabled(row.getBoolean("enable"));
		element.setCurrentVerId(row.getLong("currentverid"));
		CtCpRuleMetadata metadata = new CtCpRuleMetadata();
		metadata.setRuleElement(element);
		return metadata;
	}
}
