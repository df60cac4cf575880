/*
 * Saves a comparison scheme as one rule-entity row. It fills in a missing ID, assigns a new
 * version ID on every call, and derives the two task table names from the sentity key. It then
 * writes the header columns plus the whole element, serialized as JSON, into ruleelement. A row
 * with the same ID is updated, and otherwise a new row is inserted; CtCpRuleReader reads this
 * layout back.
 */
package kd.bos.ctcompare.metadata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ctcompare.cptable.CtCpTableUtils;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.entity.CtCpSchemaConfig;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 对比方案保存：整个方案定义以JSON存入bos_ctcompare_rule.ruleelement，并同步表头字段；每次保存生成新版本
 */
public class CtCpRuleWriter {

	/**
	 * Package-private so that CtCpRuleReader, in the same package, queries the same entity name.
	 */
	static final String ENTITY_RULE = "bos_ctcompare_rule";

	/**
	 * 保存对比方案，方案ID为空时生成；同时生成单据任务表名（源单表名_cp）及批次任务表名（再加_batch）
	 *
	 * @param metadata
	 * @return success、id、currentverid
	 */
	public static Map<String, Object> save(CtCpRuleMetadata metadata) {
		// Dereferenced without a check, so metadata and its rule element must be non-null, or a
		// NullPointerException is thrown.
		CtCpRuleElement element = metadata.getRuleElement();
		if (StringUtils.isBlank(element.getId())) {
			element.setId(String.valueOf(ID.genLongId()));
		}
		// Generated on every call, even when nothing changed, so two saves of the same scheme give
		// two different currentverid values.
		element.setCurrentVerId(ID.genLongId());
		// Creates the schema config when it is absent so that the table names below have an object
		// to be set on.
		if (element.getCtCpSchemaConfig() == null) {
			element.setCtCpSchemaConfig(new CtCpSchemaConfig());
		}
		// For example, if the table name comes back as abc_cp, the batch table becomes
		// abc_cp_batch. Both names are recomputed on every save, so they follow any change of the
		// source entity key.
		String billCpTaskTb = CtCpTableUtils.getCtCpTableName(element.getsEntityKey());
		element.getCtCpSchemaConfig().setBillCpTaskTb(billCpTaskTb);
		element.getCtCpSchemaConfig().setCpTaskBatchTb(billCpTaskTb + "_batch");

		MainEntityType ruleType = EntityMetadataCache.getDataEntityType(ENTITY_RULE);
		DynamicObject row = new DynamicObject(ruleType);
		row.set("id", element.getId());
		row.set("number", element.getNumber());
		row.set("name", element.getName());
		row.set("sentitykey", element.getsEntityKey());
		row.set("tentitykey", element.gettEntityKey());
		row.set("tenantpathnumber", element.getTenantPathNumber());
		row.set("enable", element.isEnabled());
		row.set("currentverid", element.getCurrentVerId());
		// Serialized after the ID, version and table names are set, so the JSON copy agrees with
		// the header columns written beside it.
		row.set("ruleelement", SerializationUtils.toJsonString(element));
		// The lookup by ID chooses between BusinessDataWriter.save for a new row and
		// SaveServiceHelper.update for an existing one.
		DynamicObject old = QueryServiceHelper.queryOne(ENTITY_RULE, "id",
				new QFilter[] { new QFilter("id", "=", element.getId()) });
		if (old == null) {
			BusinessDataWriter.save(ruleType, new Object[] { row });
		} else {
			SaveServiceHelper.update(new DynamicObject[] { row });
		}
		// success is always set to true; the method has no catch, so an exception from the writes
		// propagates to the caller instead of producing false.
		Map<String, Object> result = new HashMap<>(4);
		result.put("success", true);
		result.put("id", element.getId());
		result.put("currentverid", element.getCurrentVerId());
		return result;
	}
}
