/*
 * Reads source bills from one entity in a streaming ORM data set, builds a row object of the query
 * type from each record, and fills in values from referenced basedata for each chunk of 100 rows.
 * Each chunk goes through the task's data condition, and the rows that pass build up until they
 * can be sent to rule execution in batches of at most 100. Each batch gets its own batch context
 * with a fresh batch number. A count check runs before the query and stops the task when too many
 * bills match. A non-batched variant returns every row with its reference values filled in.
 */
package kd.bos.ctcompare.service.task.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.context.CtCpTaskBatchContext;
import kd.bos.ctcompare.service.task.CtCpBatchExecute;
import kd.bos.ctcompare.service.task.CtCpBatchResultManage;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpRunDataCondition;
import kd.bos.ctcompare.utils.CtCpCustomParamsUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.id.ID;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class CtCpQueryImpl {

	/**
	 * Flow of the method: count check, stream the rows, fill references and run the data condition
	 * every 100 rows, run batches whenever more than 100 rows have passed, then handle the last
	 * partial chunk and the remainder. Example with 250 rows that all pass: at row 100 afRunData
	 * holds 100, which is not over the limit. At row 200 it holds 200, so two batches run and an
	 * empty remainder comes back. At the end the 50 leftover rows pass and run as one final batch
	 * of 50.
	 */
	public void query(CtCpDoTaskContext ctCpDoTaskContext, CtCpQueryParameter queryParameter, QFilter[]  qFilters, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		String selectSQLString = queryParameter.getSelectString();
		DynamicObjectCollection rows = new DynamicObjectCollection(queryParameter.getQueryEntityType(), null);
		List<DynamicObject> afRunData = new ArrayList<>();
		// 关联的基础资料ID值
		Map<String, Set<Object>> refBdIds = new HashMap<>();
		ORM orm = ORM.create();
		// When the count is over the limit, moreThanMaxSize has already set the failure result, so
		// the method returns without querying anything.
		if(moreThanMaxSize(orm, queryParameter, qFilters, ctCpDoTaskResultManage)) {
			return;
		}
		try (DataSet ds = orm.queryDataSet(this.getClass().getName(), queryParameter.getEntityNumber(), selectSQLString, qFilters)) {
			while (ds.hasNext()) {
				Row row = ds.next();
				// 单据的数据结果
				DynamicObject rowObj = new DynamicObject(queryParameter.getQueryEntityType());
				rows.add(rowObj);
				// Values are set between beginInit and endInit, so they are loaded as initial data
				// and are not recorded as user edits.
				rowObj.beginInit();
				for (DynamicSimpleProperty prop : queryParameter.getQueryProps()) {
					prop.setValueFast(rowObj, row.get(prop.getName()));
					// 基础资料的id值
					if (queryParameter.getQueryRefIdProps().containsKey(prop)) {
						// Ids are grouped by the referenced entity number, so all properties that
						// point to the same basedata share one id set and one load.
						Set<Object> idSet = refBdIds.computeIfAbsent(queryParameter.getQueryRefIdProps().get(prop).getRefEntityNumber(), s -> new HashSet<>());
						idSet.add(row.get(prop.getName()));
					}
				}
				rowObj.endInit();
				// The reference fill and the data condition run only on a full chunk, so refBdIds
				// must hold exactly the ids of the rows in the current chunk.
				if(rows.size() == 100) {
					// 部分数据的查询已经结束
					queryRefBaseInfo(queryParameter, refBdIds, rows);
					// 执行数据条件，返回符合条件的单据，继续执行批次规则资源步骤
					List<DynamicObject> dataFilter = CtCpRunDataCondition.runDataCondition(ctCpDoTaskContext, rows);
					if (CollectionUtils.isNotEmpty(dataFilter)) {
						afRunData.addAll(dataFilter);
					}
				}
				// batchDatas runs every full 100 and returns the leftover of 0 to 99 rows, so
				// afRunData never grows much past 100.
				if (afRunData.size() > 100) {
					// 检查单据规则资源是否超过100，是就执行
					afRunData = batchDatas(ctCpDoTaskContext, afRunData, ctCpDoTaskResultManage);
				}
				// Clearing happens after the condition step and the batch step. Rows that passed
				// are still referenced from afRunData, so clearing the chunk does not drop them.
				if(rows.size() == 100) {
					rows.clear();
					refBdIds.clear();
				}
			}
			// 判断是否结束了
			if (rows.size() > 0) {
				// A final chunk of 1 to 99 rows never reached the size check inside the loop, so
				// it is filled and filtered here.
				queryRefBaseInfo(queryParameter, refBdIds, rows);

				List<DynamicObject> dataFilter = CtCpRunDataCondition.runDataCondition(ctCpDoTaskContext, rows);
				if (CollectionUtils.isNotEmpty(dataFilter)) {
					afRunData.addAll(dataFilter);
				}
			}

			if (afRunData.size() > 100) {
				afRunData = batchDatas(ctCpDoTaskContext, afRunData, ctCpDoTaskResultManage);
			}
			// 如果没超过100，直接执行
			batchDatas(ctCpDoTaskContext, afRunData, ctCpDoTaskResultManage);
		}
	}

	/**
	 * Counts the matching bills with the same filters as the real query. If the count is over the
	 * limit, it marks the result as failed, skips the next action, and formats the limit into the
	 * message.
	 */
	private boolean moreThanMaxSize(ORM orm, CtCpQueryParameter queryParameter, QFilter[] qFilters, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		int count = orm.count("ctcpQureySourceBillCount", queryParameter.getEntityNumber(), qFilters);
		int maxSize = getMaxSize();
		if(count > maxSize) {
			ctCpDoTaskResultManage.setSuccess(false);
			ctCpDoTaskResultManage.setMessage(String.format(ResManager.loadKDString("查询出的源单数量超过%d，超出了系统的处理能力。", "CtCpQueryImpl_0", "bos-ctcompare-mservice"), maxSize));	
			ctCpDoTaskResultManage.setSkipNextAction(true);
			return true;
		}
		return false;
	}


	private int getMaxSize() {
		// The custom parameter is used only when it is non-blank and numeric. Otherwise the limit
		// falls back to 1000000.
		String maxSize = CtCpCustomParamsUtil.getCustomParamsParamByKey(CtCpCustomParamsUtil.KEY_CTCP_QUREYSBILL_MAX);
		if(StringUtils.isNotBlank(maxSize) && StringUtils.isNumeric(maxSize)) {
			return Integer.parseInt(maxSize);
		}
		return 1000000;
	}


	/**
	 * If 100 rows or fewer are given, they run at once and an empty list comes back. If more are
	 * given, they run in full chunks of 100 and the rows that did not fill a chunk are returned
	 * without running. Example: 230 rows give two batches, and 30 rows are returned.
	 */
	private List<DynamicObject> batchDatas(CtCpDoTaskContext ctCpDoTaskContext, List<DynamicObject> rows, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		if (CollectionUtils.isEmpty(rows)) {
			return new ArrayList<>();
		}

		if (rows.size() <= 100) {
			batchDo(ctCpDoTaskContext, rows);
			return new ArrayList<>();
		}

		List<DynamicObject> dynamicObjects = new ArrayList<>(16);
		Iterator<DynamicObject> iterator = rows.iterator();
		while (iterator.hasNext()) {
			DynamicObject dynamicObject = iterator.next();
			dynamicObjects.add(dynamicObject);
			if (dynamicObjects.size() == 100) {
				batchDo(ctCpDoTaskContext, dynamicObjects);
				dynamicObjects.clear();
			}
		}
		return dynamicObjects;
	}

	/**
	 * Loads every row, without the count limit, the data condition or the batching. refBdIds
	 * builds up over the whole query, and the reference fill runs again after each row over all
	 * rows read so far, so the returned rows carry their basedata values.
	 */
	public DynamicObjectCollection queryNoBatch(CtCpQueryParameter queryParameter, QFilter[]  qFilters) {
		String selectSQLString = queryParameter.getSelectString();
		DynamicObjectCollection rows = new DynamicObjectCollection(queryParameter.getQueryEntityType(), null);
		// 关联的基础资料ID值
		Map<String, Set<Object>> refBdIds = new HashMap<>();
		ORM orm = ORM.create();
		try (DataSet ds = orm.queryDataSet(this.getClass().getName(), queryParameter.getEntityNumber(), selectSQLString, qFilters)) {
			while (ds.hasNext()) {
				Row row = ds.next();
				DynamicObject rowObj = new DynamicObject(queryParameter.getQueryEntityType());
				rows.add(rowObj);
				rowObj.beginInit();
				for (DynamicSimpleProperty prop : queryParameter.getQueryProps()) {
					prop.setValueFast(rowObj, row.get(prop.getName()));
					if (queryParameter.getQueryRefIdProps().containsKey(prop)) {
						Set<Object> idSet = refBdIds.computeIfAbsent(queryParameter.getQueryRefIdProps().get(prop).getRefEntityNumber(), s -> new HashSet<>());
						idSet.add(row.get(prop.getName()));
					}
				}
				rowObj.endInit();	
				queryRefBaseInfo(queryParameter, refBdIds, rows);
			}
		}
		return rows;
	}
	
	/**
	 * 按一个批次执行单据规则
	 * 
	 * @param ctCpDoTaskContext
	 * @param dynamicObjects
	 * @return
	 */
	private CtCpBatchResultManage batchDo(CtCpDoTaskContext ctCpDoTaskContext, List<DynamicObject> dynamicObjects) {
		CtCpTaskBatchContext ctCpTaskBatchContext = createBatchContext(ctCpDoTaskContext, dynamicObjects);

		CtCpBatchExecute ctCpBatchExecute = new CtCpBatchExecute(ctCpTaskBatchContext);
		return ctCpBatchExecute.doExcute();
	}


	private CtCpTaskBatchContext createBatchContext(CtCpDoTaskContext ctCpDoTaskContext, List<DynamicObject> dynamicObjects) {
		CtCpTaskBatchContext ctCpTaskBatchContext = new CtCpTaskBatchContext();
		ctCpTaskBatchContext.setSourceMainType(ctCpDoTaskContext.getSourceMainType());
		ctCpTaskBatchContext.setCtCpRuleMetadata(ctCpDoTaskContext.getCtCpRuleMetadata());
		ctCpTaskBatchContext.setCtCpRuleCompiler(ctCpDoTaskContext.getCtCpRuleCompiler());
		ctCpTaskBatchContext.setCtCpRuleElement(ctCpDoTaskContext.getCtCpRuleElement());
		ctCpTaskBatchContext.setDynamicObjects(dynamicObjects);
		ctCpTaskBatchContext.setTaskId(ctCpDoTaskContext.getTaskId());
		// Each call creates a new batch number, so every batch of up to 100 rows is tracked
		// separately under the same task id.
		ctCpTaskBatchContext.setBatchNo(ID.genLongId());
		ctCpTaskBatchContext.settEntityKey(ctCpDoTaskContext.gettEntityKey());
		ctCpTaskBatchContext.settAccountId(ctCpDoTaskContext.gettAccountId());
		ctCpTaskBatchContext.settTenantId(ctCpDoTaskContext.gettTenantId());
		ctCpTaskBatchContext.setTaskEntityType(ctCpDoTaskContext.getTaskEntityType());
		return ctCpTaskBatchContext;
	}


	/**
	 * 批量查询基础资料信息
	 * 
	 * @param queryParameter
	 * @param refBdIds
	 * @param rows
	 */
	@SuppressWarnings("unchecked")
	private void queryRefBaseInfo(CtCpQueryParameter queryParameter, Map<String, Set<Object>> refBdIds,
			DynamicObjectCollection rows) {
		// 将基础资料配置分组，相同的基础资料不用再次加载
		Map<String, Set<CtCpRefQueryParameter>> refQueryParamGroups = new HashMap<>(
				queryParameter.getQueryRefIdProps().size());
		// Groups the reference parameters by basedata entity number, so each entity is loaded once
		// with the union of all the fields it needs.
		for (Map.Entry<DynamicSimpleProperty, CtCpRefQueryParameter> entry : queryParameter.getQueryRefIdProps()
				.entrySet()) {
			Set<CtCpRefQueryParameter> set = refQueryParamGroups.computeIfAbsent(
					entry.getValue().getRefEntityNumber(), s -> new HashSet<>(1));
			set.add(entry.getValue());
		}
		// 处理基础资料
		for (Map.Entry<String, Set<Object>> refBDItem : refBdIds.entrySet()) {
			String bdEntityNumber = refBDItem.getKey();
			Set<Object> idSet = refBDItem.getValue();
			Set<CtCpRefQueryParameter> refQueryParams = refQueryParamGroups.get(bdEntityNumber);
			// 没有对应的基础资料
			if (refQueryParams.isEmpty()) {
				continue;
			}
			// The sub entity type holds only the fields that the grouped parameters need, which
			// keeps the cached load narrow.
			Set<String> selectFields = new HashSet<>();
			for (CtCpRefQueryParameter refQueryParameter : refQueryParams) {
				selectFields.addAll(refQueryParameter.getRefProp1s());
			}
			MainEntityType subType = (MainEntityType) EntityMetadataCache
					.getSubDataEntityType(refBDItem.getKey(), selectFields);
			// Loads the referenced records by id and keys them by primary key. The lookup below
			// then uses the raw id value taken from each row.
			Map<Object, DynamicObject> bdObjs = BusinessDataServiceHelper.loadFromCache(idSet.toArray(), subType);
			// 构造基础资料的上下文对象，以适配公式的相关上下文方法
			RowDataModel rowDataModel = new RowDataModel(subType.getName(), subType);
			for (DynamicObject row : rows) {
				row.beginInit();
				for (CtCpRefQueryParameter refQueryParam : refQueryParams) {
					DynamicSimpleProperty refIdProp = refQueryParam.getRefIdProp();
					Object bdId = refIdProp.getValueFast(row);
					// Rows whose id is missing from the loaded map keep their alias properties
					// unset.
					DynamicObject bdObj = bdObjs.get(bdId);
					if (bdObj != null) {
						rowDataModel.setRowContext(bdObj);
						for (Map.Entry<String, String> refPropItem : refQueryParam.getRefFullPropAlias().entrySet()) {
							Object fldValue = rowDataModel.getValue(refPropItem.getKey());
							// 若为引用类型字段，则取引用的主键值
							if (fldValue instanceof DynamicObject) {
								fldValue = ((DynamicObject) fldValue).getPkValue();
							}
							row.set(refPropItem.getValue(), fldValue);
						}
					}
				}
				row.endInit();
			}
		}
	}
}
