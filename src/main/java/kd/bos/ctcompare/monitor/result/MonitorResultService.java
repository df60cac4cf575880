/*
 * Stores and reads monitoring results in the "bos_ctcp_monitorrst" form. Each row is identified by
 * the combination of monitor scheme, tenant id, account id and days, and holds a count of bills
 * with no downstream bill and a count of exceptions. addOrUpdate is the usual way in: under a
 * distributed lock built from those four values, it looks for an existing row and then either
 * inserts through the entity writer or updates the two counts with direct SQL. The read methods
 * map rows back into CtCpMonitorResult, and one of them groups recent rows by tenant and account
 * into summary objects.
 */
package kd.bos.ctcompare.monitor.result;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctcompare.entity.CtCpTanantInfo;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskSummary;
import kd.bos.ctcompare.entity.monitor.CtCpBillTenantSummaryArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorResult;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang.time.DateUtils;

/**
 * description: 监控结果服务
 **/
public class MonitorResultService {

    private static final Log logger = LogFactory.getLog(MonitorResultService.class);

    private static final String FORMID_MONITOR_RESULT = "bos_ctcp_monitorrst";
    private static final String KEY_ID = "id";
    private static final String KEY_MONITORSCHEME = "monitorscheme";
    private static final String KEY_TENANT = "tenant";
    private static final String KEY_TENANTID = "tenantid";
    private static final String KEY_ACCOUNTID = "accountid";
    private static final String KEY_DAYS = "days";
    private static final String KEY_NODOWNBILLCOUNT = "nodownbillcount";
    private static final String KEY_EXCEPTIONCOUNT = "exceptioncount";
    private static final String KEY_CREATETIME = "createtime";
    private static final String KEY_UPDATETIME = "updatetime";
    /**
     * Comma-separated field list used by both queries, so every column read in
     * buildCtCpMonitorResult must appear here.
     */
    private static final String selectFields = KEY_ID+","+KEY_MONITORSCHEME+","+KEY_TENANT+","+KEY_TENANTID+","+KEY_ACCOUNTID+","+KEY_DAYS+","+KEY_NODOWNBILLCOUNT+","+KEY_EXCEPTIONCOUNT+","+KEY_CREATETIME+","+KEY_UPDATETIME;

    /**
     * 新增对账结果监控记录
     */
    public static void addMonitorResult(CtCpMonitorResult ctCpMonitorResult) {
        // Entity metadata for the result form; it is needed both to build the new row and by the
        // writer.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_MONITOR_RESULT);
        List<DynamicObject> dynamicObjects = new ArrayList<>();
        DynamicObject obj = buildDyObject(mainType, ctCpMonitorResult);
        dynamicObjects.add(obj);
        // requiresNew runs the save in its own transaction, so it commits or rolls back apart from
        // any transaction the caller has open. Any Throwable marks it for rollback and is
        // rethrown.
        try (final TXHandle h = TX.requiresNew()) {
            try {
                BusinessDataWriter.save(mainType, dynamicObjects.toArray());
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 查找已经产生的对账结果监控记录
     */
    public static CtCpMonitorResult queryAlreadyMonitorResult(CtCpMonitorResult ctCpMonitorResult) {
        // All four identifying values must match; queryOne yields a single row or null, and null
        // means addOrUpdate will insert.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(KEY_MONITORSCHEME, "=", ctCpMonitorResult.getMonitorScheme()));
        qFilters.add(new QFilter(KEY_TENANTID, "=", ctCpMonitorResult.getTenantId()));
        qFilters.add(new QFilter(KEY_ACCOUNTID, "=", ctCpMonitorResult.getAccountId()));
        qFilters.add(new QFilter(KEY_DAYS, "=", ctCpMonitorResult.getDays()));
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(FORMID_MONITOR_RESULT, selectFields, qFilters.toArray(new QFilter[0]));
        if (dynamicObject == null) {
            return null;
        }
        return buildCtCpMonitorResult(dynamicObject);
    }

    /**
     * 查找对账结果监控记录
     */
    public static List<CtCpMonitorResult> queryMonitorResult(CtCpBillTenantSummaryArgs ctCpBillTenantSummaryArgs) {
        List<CtCpMonitorResult> ctCpMonitorResults = new ArrayList<>(16);
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(KEY_MONITORSCHEME, "=", ctCpBillTenantSummaryArgs.getMonitorSchemeId()));
        qFilters.add(new QFilter(KEY_DAYS, "=", ctCpBillTenantSummaryArgs.getDays()));
        // Keeps only rows updated within the last "days" days: with days = 7, a row last updated
        // eight days ago is excluded. The same value also filters the days column.
        qFilters.add(new QFilter(KEY_UPDATETIME, ">", DateUtils.addDays(new Date(),-ctCpBillTenantSummaryArgs.getDays())));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_MONITOR_RESULT, selectFields, qFilters.toArray(new QFilter[0]));
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return ctCpMonitorResults;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            CtCpMonitorResult ctCpMonitorResult = buildCtCpMonitorResult(dynamicObject);
            ctCpMonitorResults.add(ctCpMonitorResult);
        }
        return ctCpMonitorResults;
    }

    /**
     * 查询对账结果监控记录
     */
    public static Map<CtCpTanantInfo, CtCpBillTaskSummary> queryMonitorResult(Long monitorSchemeId, Integer days) {
        // Rows are grouped by tenant id and account id, and HashMap.put means that a later row
        // whose CtCpTanantInfo key is equal replaces the earlier one.
        Map<CtCpTanantInfo, CtCpBillTaskSummary> ctCpBillTaskSummaryMap = new HashMap<>(16);
        CtCpBillTenantSummaryArgs ctCpBillTenantSummaryArgs = new CtCpBillTenantSummaryArgs();
        ctCpBillTenantSummaryArgs.setMonitorSchemeId(monitorSchemeId);
        ctCpBillTenantSummaryArgs.setDays(days);
        List<CtCpMonitorResult> ctCpMonitorResults = queryMonitorResult(ctCpBillTenantSummaryArgs);
        if (CollectionUtils.isEmpty(ctCpMonitorResults)) {
            return ctCpBillTaskSummaryMap;
        }
        for (CtCpMonitorResult ctCpMonitorResult : ctCpMonitorResults) {
            CtCpTanantInfo ctCpTanantInfo = new CtCpTanantInfo(ctCpMonitorResult.getTenantId(),ctCpMonitorResult.getAccountId());
            CtCpBillTaskSummary ctCpBillTaskSummary = new CtCpBillTaskSummary();
            // Only the two counts are carried into the summary; the ids and timestamps are
            // dropped.
            ctCpBillTaskSummary.setNoDownBillCount(ctCpMonitorResult.getNoDownBillCount());
            ctCpBillTaskSummary.setExceptionCount(ctCpMonitorResult.getExceptionCount());
            ctCpBillTaskSummaryMap.put(ctCpTanantInfo,ctCpBillTaskSummary);
        }
        return ctCpBillTaskSummaryMap;
    }


    /**
     * The lock key is made from the same four values that queryAlreadyMonitorResult matches on.
     * This keeps the lookup and the insert atomic across nodes, so two callers with the same key
     * cannot both insert a row.
     */
    public static void addOrUpdate(CtCpMonitorResult ctCpMonitorResult) {
        DLock lock = DLock.create(getKey(ctCpMonitorResult));
        try {
            lock.lock();
            CtCpMonitorResult monitorResult = queryAlreadyMonitorResult(ctCpMonitorResult);
            if (monitorResult == null) {
                addMonitorResult(ctCpMonitorResult);
            } else {
                // Copies the existing row's id into the incoming result, because
                // updateMonitorResult finds its target only by fid.
                ctCpMonitorResult.setId(monitorResult.getId());
                updateMonitorResult(ctCpMonitorResult);
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown, so the caller learns that the insert or update
            // did not happen.
            logger.error(e);
            throw new RuntimeException(e);
        } finally {
            // Unlock and close run in finally, so the lock is released even when the lookup or the
            // write fails.
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Rewrites only the two counts and the update time of the row whose id matches; scheme,
     * tenant, account, days and create time stay as they are. Setting fupdatetime to now is what
     * keeps the row inside the time window used by queryMonitorResult.
     */
    public static void updateMonitorResult(CtCpMonitorResult ctCpMonitorResult) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_MONITOR_RESULT);
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update t_ctcompare_monitorrst set ");
        sqlBuilder.append("fnodownbillcount = ?,fexceptioncount = ?,");
        sqlBuilder.append("fupdatetime = ?");
        sqlBuilder.append(" where fid = ?");
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter("fnodownbillcount", Types.INTEGER, ctCpMonitorResult.getNoDownBillCount()));
        params.add(new SqlParameter("fexceptioncount", Types.INTEGER, ctCpMonitorResult.getExceptionCount()));
        params.add(new SqlParameter("fupdatetime", Types.TIMESTAMP, new Date()));
        params.add(new SqlParameter("fid", Types.BIGINT, ctCpMonitorResult.getId()));
        try (final TXHandle h = TX.requiresNew()) {
            // The database route comes from the form's metadata, so this SQL runs against the same
            // database the entity writer uses.
            DB.update(new DBRoute(mainType.getDBRouteKey()), sqlBuilder.toString(), params.toArray(new SqlParameter[params.size()]));
        }
    }

    /**
     * Appends the four values with no separator; for example, scheme 12, tenant "t1", account "a2"
     * and days 7 give "12t1a27".
     */
    private static String getKey(CtCpMonitorResult ctCpMonitorResult) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ctCpMonitorResult.getMonitorScheme());
        stringBuilder.append(ctCpMonitorResult.getTenantId());
        stringBuilder.append(ctCpMonitorResult.getAccountId());
        stringBuilder.append(ctCpMonitorResult.getDays());
        return stringBuilder.toString();
    }


    /**
     * A value is set only when StringUtils.isNotBlank accepts it, so those that fail that test are
     * left at the field's default. Both timestamps are set to the current time because this object
     * is used only to insert a new row.
     */
    private static DynamicObject buildDyObject(MainEntityType mainType, CtCpMonitorResult ctCpMonitorResult) {
        DynamicObject obj = new DynamicObject(mainType);
        if (StringUtils.isNotBlank(ctCpMonitorResult.getId())) {
            obj.set(KEY_ID, ctCpMonitorResult.getId());
        }
        if (StringUtils.isNotBlank(ctCpMonitorResult.getTenant())) {
            obj.set(KEY_TENANT, ctCpMonitorResult.getTenant());
        }
        if (StringUtils.isNotBlank(ctCpMonitorResult.getTenantId())) {
            obj.set(KEY_TENANTID, ctCpMonitorResult.getTenantId());
        }
        if (StringUtils.isNotBlank(ctCpMonitorResult.getAccountId())) {
            obj.set(KEY_ACCOUNTID, ctCpMonitorResult.getAccountId());
        }
        if (StringUtils.isNotBlank(ctCpMonitorResult.getDays())) {
            obj.set(KEY_DAYS, ctCpMonitorResult.getDays());
        }
        if (StringUtils.isNotBlank(ctCpMonitorResult.getNoDownBillCount())) {
            obj.set(KEY_NODOWNBILLCOUNT, ctCpMonitorResult.getNoDownBillCount());
        }
        if (StringUtils.isNotBlank(ctCpMonitorResult.getExceptionCount())) {
            obj.set(KEY_EXCEPTIONCOUNT, ctCpMonitorResult.getExceptionCount());
        }
        if (StringUtils.isNotBlank(ctCpMonitorResult.getMonitorScheme())) {
            obj.set(KEY_MONITORSCHEME, ctCpMonitorResult.getMonitorScheme());
        }
        obj.set(KEY_CREATETIME, new Date());
        obj.set(KEY_UPDATETIME, new Date());
        return obj;
    }

    /**
     * Reverses buildDyObject for a queried row: tenant and monitor scheme are read as longs, while
     * tenant id and account id are read as strings.
     */
    private static CtCpMonitorResult buildCtCpMonitorResult(DynamicObject dynamicObject) {
        CtCpMonitorResult ctCpMonitorResult = new CtCpMonitorResult();
        ctCpMonitorResult.setId(dynamicObject.getLong(KEY_ID));
        ctCpMonitorResult.setTenant(dynamicObject.getLong(KEY_TENANT));
        ctCpMonitorResult.setTenantId(dynamicObject.getString(KEY_TENANTID));
        ctCpMonitorResult.setAccountId(dynamicObject.getString(KEY_ACCOUNTID));
        ctCpMonitorResult.setDays(dynamicObject.getInt(KEY_DAYS));
        ctCpMonitorResult.setNoDownBillCount(dynamicObject.getInt(KEY_NODOWNBILLCOUNT));
        ctCpMonitorResult.setExceptionCount(dynamicObject.getInt(KEY_EXCEPTIONCOUNT));
        ctCpMonitorResult.setMonitorScheme(dynamicObject.getLong(KEY_MONITORSCHEME));
        ctCpMonitorResult.setCreateTime(dynamicObject.getDate(KEY_CREATETIME));
        ctCpMonitorResult.setUpdateTime(dynamicObject.getDate(KEY_UPDATETIME));
        return ctCpMonitorResult;
    }


}
