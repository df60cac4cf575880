/*
 * Filters loaded source rows through the rule's data filter condition. Each compiled field key is
 * mapped to the property found under its alias in the first row's type, and that map replaces the
 * one in the shared entity map. The rows for which the compiled condition returns true are kept,
 * in their original order.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctcompare.compiler.CtCpConditionCompiler;
import kd.bos.ctcompare.compiler.CtCpEntityMap;
import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 执行规则的过滤数据条件，返回执行规则的数据列表
 */
public class CtCpRunDataCondition {
	
	/**
	 * 执行源数据的过滤条件
	 * @param context
	 * @param sourceRows
	 */
	public static List<DynamicObject> runDataCondition(CtCpDoTaskContext context,List<DynamicObject> sourceRows) {
		// Null or empty input returns a new empty list and leaves the entity map unchanged.
		if(CollectionUtils.isEmpty(sourceRows)) {
			return new ArrayList<DynamicObject>();
		}
		CtCpEntityMap ctCpEntityMap = context.getCtCpRuleCompiler().getCtCpEntityMap();
		// Properties are resolved once from the first row, so every row is taken to share that
		// row's type.
		DynamicObjectType dType = sourceRows.get(0).getDynamicObjectType();
		Map<String,DynamicProperty> fldPropertys=buildSourceRowPropsDictory(dType, ctCpEntityMap.getSrcFldAlias());
		// The map is cleared and refilled so the shared entity map holds only the properties for
		// this set of rows.
		ctCpEntityMap.getSrcFldPropertys().clear();
		ctCpEntityMap.getSrcFldPropertys().putAll(fldPropertys);
		
		Map<String,DynamicProperty> fldProperties = ctCpEntityMap.getSrcFldPropertys();
		List<DynamicObject> rows =new ArrayList<DynamicObject>(16);
		CtCpConditionCompiler rowCondCompiler = context.getCtCpRuleCompiler().getDataFilterCompiler();
		runCondition(rows, fldProperties, rowCondCompiler, sourceRows);
		return rows;
	}

	/**
	 * The parameter named rows is the output list and sourceRows is the input; matching
	 * rows are appended in input order.
	 */
	private static void runCondition(List<DynamicObject> rows, Map<String, DynamicProperty> fldProperties,
			CtCpConditionCompiler rowCondCompiler, List<DynamicObject> sourceRows) {
		for (DynamicObject sourceRow : sourceRows) {
			boolean flag = false;
			if(rowCondCompiler.executeCondition(fldProperties, sourceRow)) {
				flag = true;
			}
			if(flag) {
				rows.add(sourceRow);
			}
		}
	}


	private static Map<String,DynamicProperty> buildSourceRowPropsDictory(DynamicObjectType dType,
			Map<String, String> fldAlias) {
		Map<String,DynamicProperty> fldPropertys=new HashMap<>(fldAlias.size());
		for (Map.Entry<String,String> fldAliasItem : fldAlias.entrySet()) {
			String fldKey = fldAliasItem.getKey();
			String alias = fldAliasItem.getValue();
			DynamicProperty property = dType.getProperty(alias);
			fldPropertys.put(fldKey, property);
		}
		return fldPropertys;
	}
}
