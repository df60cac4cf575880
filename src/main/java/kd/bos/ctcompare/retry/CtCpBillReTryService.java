/*
 * Records retry rows for result-compare bills in the bos_ctcp_retry form and writes back their
 * outcome after a push. addCpBillReTryForNotExist drops entries that already have a pending
 * (status A) row for the same scheme. It passes only the new ones to addCpBillReTry, which maps
 * each through buildDyObject and saves them together. updateBillReTryTask is the write-back path
 * used by CtCpRetryPushDataService: it builds partial objects keyed by id and updates status, fail
 * text and update time.
 */
package kd.bos.ctcompare.retry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.ctcompare.entity.retry.CtCpBillReTry;
import kd.bos.ctcompare.enums.CtCpBillReTryStatus;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * 结果比对重试记录的新增与更新
 *
 */
public class CtCpBillReTryService {

	/** 表单 BOS重试任务 */
	public static final String FORMID_BILLRETRY = "bos_ctcp_retry";

	/**
	 * Field keys of the retry form; CtCpRetryLoopCpSchemeRecordService reuses KEY_CPSCHEME and
	 * KEY_STATUS to build its filters.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_CPSCHEME = "cpscheme";
	public static final String KEY_BILLID = "billid";
	public static final String KEY_STATUS = "status";
	public static final String KEY_CREATETIME = "createtime";
	public static final String KEY_UPDATETIME = "updatetime";
	public static final String KEY_DESC = "desc";
	public static final String KEY_DESC_TAG = "desc_tag";
	public static final String KEY_BILLNO = "billno";

	public static final String selectAllFields = "id,cpscheme,billid,status,createtime,updatetime,desc,desc_tag,billno";

	/**
	 * 为BOS重试表中不存在指定cpscheme billId且状态为A的未重试数据创建重试记录
	 *
	 * @param cpScheme
	 * @param ctCpBillReTries
	 */
	public static void addCpBillReTryForNotExist(String cpScheme, List<CtCpBillReTry> ctCpBillReTries) {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(FORMID_BILLRETRY);
		List<QFilter> qFilters = new ArrayList<>(16);
		// Returns before any query when given nothing, though the entity type above is already
		// fetched.
		if (CollectionUtils.isEmpty(ctCpBillReTries)) {
			return;
		}
		List<Long> billIdList = ctCpBillReTries.stream().map(CtCpBillReTry::getBillId).collect(Collectors.toList());
		qFilters.add(new QFilter(KEY_BILLID, "in", billIdList));
		qFilters.add(new QFilter(KEY_CPSCHEME, "=", cpScheme));
		// Only pending rows count as existing, so a bill whose earlier row is already S or F gets
		// a new pending row.
		qFilters.add(new QFilter(KEY_STATUS, "=", CtCpBillReTryStatus.A.name()));
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_BILLRETRY, selectAllFields,
				qFilters.toArray(new QFilter[0]));
		List<Long> billIds = new ArrayList<>(16);
		if (CollectionUtils.isNotEmpty(dynamicObjects)) {
			for (DynamicObject dynamicObject : dynamicObjects) {
				Long billId = dynamicObject.getLong(KEY_BILLID);
				billIds.add(billId);
			}
			// Example: incoming bill ids 1, 2, 3 with a pending row for 2 leave 1 and 3;
			// duplicates within the incoming list are not collapsed.
			ctCpBillReTries = ctCpBillReTries.stream().filter(r -> !billIds.contains(r.getBillId()))
					.collect(Collectors.toList());
		}
		if (CollectionUtils.isNotEmpty(ctCpBillReTries)) {
			addCpBillReTry(mainEntityType, ctCpBillReTries);
		}
	}

	/**
	 * 创建重试日志
	 *
	 * @param mainType
	 * @param ctCpBillReTries
	 */
	public static void addCpBillReTry(MainEntityType mainType, List<CtCpBillReTry> ctCpBillReTries) {
		List<DynamicObject> dynamicObjects = new ArrayList<>(16);
		for (CtCpBillReTry ctCpBillReTry : ctCpBillReTries) {
			DynamicObject obj = buildDyObject(mainType, ctCpBillReTry);
			dynamicObjects.add(obj);
		}
		// One save call writes every built object; addCpBillReTryForNotExist calls this only with
		// a non-empty list.
		BusinessDataWriter.save(mainType, dynamicObjects.toArray());
	}

	/**
	 * Copies only the fields an entry has onto a new object of the retry type; desc is never
	 * copied here.
	 */
	private static DynamicObject buildDyObject(MainEntityType mainType, CtCpBillReTry ctCpBillReTry) {
		DynamicObject obj = new DynamicObject(mainType);
		if (StringUtils.isNotBlank(ctCpBillReTry.getId())) {
			obj.set(KEY_ID, ctCpBillReTry.getId());
		}
		if (StringUtils.isNotBlank(ctCpBillReTry.getBillId())) {
			obj.set(KEY_BILLID, ctCpBillReTry.getBillId());
		}
		if (StringUtils.isNotEmpty(ctCpBillReTry.getCpScheme())) {
			obj.set(KEY_CPSCHEME, ctCpBillReTry.getCpScheme());
		}
		if (StringUtils.isNotEmpty(ctCpBillReTry.getStatus())) {
			obj.set(KEY_STATUS, ctCpBillReTry.getStatus());
		}
		// Create and update times act as flags: when present, the field gets the current time
		// rather than the carried value.
		if (StringUtils.isNotBlank(ctCpBillReTry.getCreateTime())) {
			obj.set(KEY_CREATETIME, new Date());
		}
		if (StringUtils.isNotBlank(ctCpBillReTry.getUpdateTime())) {
			obj.set(KEY_UPDATETIME, new Date());
		}
		if (StringUtils.isNotBlank(ctCpBillReTry.getDesc_tag())) {
			obj.set(KEY_DESC_TAG, ctCpBillReTry.getDesc_tag());
		}
		if (StringUtils.isNotBlank(ctCpBillReTry.getBillNo())) {
			obj.set(KEY_BILLNO, ctCpBillReTry.getBillNo());
		}
		return obj;
	}

	/**
	 * 修改状态和失败描述
	 *
	 * @param ctCpBillReTries
	 * @param mainType
	 */
	public static void updateBillReTryTask(List<CtCpBillReTry> ctCpBillReTries, MainEntityType mainType) {
		List<DynamicObject> dynamicObjects = new ArrayList<>(16);
		Date now = new Date();
		for (CtCpBillReTry ctCpBillReTry : ctCpBillReTries) {
			DynamicObject obj = new DynamicObject(mainType);
			// id is always set so the update targets the existing row, and every object in the
			// batch shares one update timestamp.
			obj.set(KEY_ID, ctCpBillReTry.getId());
			obj.set(KEY_UPDATETIME, now);
			if (StringUtils.isNotBlank(ctCpBillReTry.getBillId())) {
				obj.set(KEY_BILLID, ctCpBillReTry.getBillId());
			}
			// Status and fail text are set only when non-blank; the push step can pass a null fail
			// text when no message was found.
			if (StringUtils.isNotBlank(ctCpBillReTry.getStatus())) {
				obj.set(KEY_STATUS, ctCpBillReTry.getStatus());
			}
			if (StringUtils.isNotBlank(ctCpBillReTry.getDesc_tag())) {
				obj.set(KEY_DESC_TAG, ctCpBillReTry.getDesc_tag());
			}
			dynamicObjects.add(obj);
		}
		// Empty here only when the input list was empty.
		if (CollectionUtils.isEmpty(dynamicObjects)) {
			return;
		}
		SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
	}

}
