/*
 * Plain stand-in of the platform's cross-tenant conversion engine: a push creates, for each selected
 * source bill that exists in the current (source) account, a target bill in the target account
 * carrying the header fields both entities share by key and type, a link row there
 * (bos_ctbotp_link) and a sync log in the source account (bos_ctbotp_synclog).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class CtConvertServiceHelper {
	public static CtConvertOperationResult ctPush(CtPushArgs args) {
		CtConvertOperationResult result = new CtConvertOperationResult();
		RequestContext source = RequestContext.get();
		try {
			push(args, result, source);
		} catch (RuntimeException e) {
			result.setMessage(String.valueOf(e.getMessage()));
		} finally {
			RequestContext.set(source);
		}
		return result;
	}

	private static void push(CtPushArgs args, CtConvertOperationResult result, RequestContext source) {
		BillEntityType sType = (BillEntityType) EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
		BillEntityType tType = (BillEntityType) EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
		if (sType == null || tType == null) {
			throw new IllegalArgumentException("Unknown source or target entity of convert rule " + args.getRuleId() + ".");
		}
		String sPk = sType.getPrimaryKey().getName();
		List<String> fields = new ArrayList<>();
		for (DynamicProperty p : sType.getProperties().values()) {
			if (shared(p, tType.getProperty(p.getName()))) {
				fields.add(p.getName());
			}
		}
		String sBillNo = StringUtils.isNotBlank(sType.getBillNo()) && StringUtils.isNotBlank(tType.getBillNo()) ? sType.getBillNo() : null;
		StringBuilder select = new StringBuilder(sPk);
		for (String f : fields) {
			select.append(',').append(f);
		}
		if (sBillNo != null && !fields.contains(sBillNo)) {
			select.append(',').append(sBillNo);
		}
		List<Long> ids = new ArrayList<>();
		for (ListSelectedRow row : args.getSelectedRows()) {
			ids.add(Long.valueOf(String.valueOf(row.getPrimaryKeyValue())));
		}
		Map<Long, DynamicObject> bills = new HashMap<>();
		for (DynamicObject bill : QueryServiceHelper.query(sType.getName(), select.toString(), new QFilter[]{new QFilter(sPk, "in", ids)})) {
			bills.put(bill.getLong(sPk), bill);
		}
		long opUser = args.getTryUser() != null ? args.getTryUser() : source.getCurrUserId();
		MainEntityType linkType = EntityMetadataCache.getDataEntityType("bos_ctbotp_link");
		MainEntityType logType = EntityMetadataCache.getDataEntityType("bos_ctbotp_synclog");
		List<DynamicObject> targets = new ArrayList<>();
		List<DynamicObject> links = new ArrayList<>();
		List<DynamicObject> logs = new ArrayList<>();
		List<SyncLog> syncLogs = new ArrayList<>();
		for (Long id : ids) {
			DynamicObject bill = bills.get(id);
			if (bill == null) {
				result.getReporter().getFailIds().put(id, String.format("The source bill %s does not exist.", id));
				continue;
			}
			long tId = ID.genLongId();
			DynamicObject target = new DynamicObject(tType);
			target.set(tType.getPrimaryKey().getName(), tId);
			for (String f : fields) {
				target.set(f, bill.get(f));
			}
			if (sBillNo != null) {
				target.set(tType.getBillNo(), bill.get(sBillNo));
			}
			targets.add(target);
			DynamicObject link = new DynamicObject(linkType);
			link.set("stenantid", source.getTenantId());
			link.set("saccountid", source.getAccountId());
			link.set("sentitykey", sType.getName());
			link.set("sbillid", id);
			link.set("tentitykey", tType.getName());
			link.set("tbillid", tId);
			links.add(link);
			SyncLog syncLog = new SyncLog(ID.genLongId(), id, tId, args.getRuleId(), opUser, args.getSourceOperate());
			DynamicObject log = new DynamicObject(logType);
			log.set("id", syncLog.getId());
			log.set("sbillid", id);
			log.set("tbillid", tId);
			log.set("ruleid", args.getRuleId());
			log.set("opuser", opUser);
			log.set("sourceoperate", args.getSourceOperate());
			log.set("sentitykey", sType.getName());
			log.set("tentitykey", tType.getName());
			logs.add(log);
			syncLogs.add(syncLog);
		}
		if (targets.isEmpty()) {
			return;
		}
		RequestContext.create(args.gettTenantCode(), args.gettAccountId(), opUser);
		BusinessDataWriter.save(tType, targets.toArray());
		BusinessDataWriter.save(linkType, links.toArray());
		RequestContext.set(source);
		BusinessDataWriter.save(logType, logs.toArray());
		for (SyncLog syncLog : syncLogs) {
			result.getReporter().getSuccessIds().add(syncLog.getTbillId());
		}
		result.getsSyncLogs().addAll(syncLogs);
	}

	/** Whether a header field of the source has a target field of the same key and type. */
	private static boolean shared(DynamicProperty s, DynamicProperty t) {
		if (t == null || s.getClass() != t.getClass() || s instanceof ICollectionProperty) {
			return false;
		}
		if (s instanceof BasedataProp) {
			return ((BasedataProp) s).getBaseEntityId().equals(((BasedataProp) t).getBaseEntityId());
		}
		return s instanceof DynamicSimpleProperty && !((DynamicSimpleProperty) s).isPrimaryKey() && s.getPropertyType() == t.getPropertyType();
	}
}
