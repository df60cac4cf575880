/*
 * Stores and reads comparison tasks as records of the "bos_ctcompare_task" entity, translating
 * between CtCpTask objects and DynamicObject rows. Writes go one way (buildDyObject for inserts, a
 * narrower field-by-field copy for updates) and reads come back through buildCtCpTask. Every read
 * except queryTaskById and queryTaskIsDelete filters out rows whose isdelete flag is true, so
 * soft-deleted tasks stay invisible to the status and monitor lookups. isFinishByMonitorId builds
 * on queryTaskByMonitorId to decide whether all tasks of a monitor run have reached status F or S.
 */
package kd.bos.ctcompare.service.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang.time.DateUtils;

public class CtCpTaskService {

    /**
     * Entity form id used both to load metadata for writes and as the query target for every read
     * in this class.
     */
    public static final String FORMID_CPTASK = "bos_ctcompare_task";

    /**
     * Property names of the task entity; reads and writes both use these keys, so renaming one
     * changes the stored field it addresses.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_CPSCHEMEID = "cpschemeid";
    public static final String KEY_STATUS = "status";
    public static final String KEY_STEPE = "step";
    public static final String KEY_OPUSER = "opuser";
    public static final String KEY_CREATETIME = "createtime";
    public static final String KEY_UPDATETIME = "updatetime";
    public static final String KEY_SENTITYKEY = "sentitykey";
    public static final String KEY_TTENANTID = "ttenantid";
    public static final String KEY_TACCOUNTID = "taccountid";
    public static final String KEY_TENTITYKEY = "tentitykey";
    public static final String KEY_REQUESTPARAM = "requestparam";
    public static final String KEY_DESC = "desc";
    public static final String KEY_DESC_TAG = "desc_tag";
    public static final String KEY_ISDELETE = "isdelete";
    public static final String KEY_CPSCHEMEVER = "cpschemever";
    public static final String KEY_MONITORSCHEME = "monitorscheme";
    public static final String KEY_MONITORTASKID = "monitortaskid";
    public static final String KEY_OPERATETYPE = "operatetype";

    /**
     * Columns fetched by every full-row query; opuser, desc and desc_tag are absent, so tasks
     * returned by the query methods never carry those values, and buildCtCpTask reads only keys
     * listed here.
     */
    public static final String selectFields = "id,"+KEY_CPSCHEMEID+","+KEY_SENTITYKEY
            +","+KEY_TTENANTID+","+KEY_TACCOUNTID+","+KEY_TENTITYKEY
            +","+KEY_STATUS+","+KEY_STEPE+","+KEY_REQUESTPARAM
            +","+KEY_CREATETIME+","+KEY_UPDATETIME+","+KEY_ISDELETE
            +","+KEY_CPSCHEMEVER+","+KEY_MONITORSCHEME+","+KEY_MONITORTASKID+","+KEY_OPERATETYPE+" ";

    /**
     * 新增单条
     *
     * @param ctCpTask
     */
    public static void addCpTask(CtCpTask ctCpTask) {
        // Metadata is looked up on each call; the built object goes into a one-element list only
        // because the writer takes an array.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_CPTASK);
        List<DynamicObject> dynamicObjects = new ArrayList<DynamicObject>();
        DynamicObject obj = buildDyObject(mainType, ctCpTask);
        dynamicObjects.add(obj);

        // The save runs in its own new transaction, so it commits or rolls back independently of
        // any transaction the caller holds; any Throwable marks it for rollback and is rethrown,
        // and the handle is closed by try-with-resources.
        try (TXHandle h = TX.requiresNew()) {
            try {
                BusinessDataWriter.save(mainType, dynamicObjects.toArray());
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 批量更新
     *
     * @param ctCpTasks
     */
    public static void updateTask(List<CtCpTask> ctCpTasks) {
        // Each task becomes a fresh DynamicObject holding its id plus only the non-blank values;
        // cpschemeid, requestparam, createtime, monitor fields and operatetype are never copied
        // here, whatever the task holds; the delete flag is copied only when it is set.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_CPTASK);
        List<DynamicObject> dynamicObjects = new ArrayList<DynamicObject>(16);
        // One timestamp shared by every row in the batch, so all updated rows get the same update
        // time.
        Date now = new Date();
        for (CtCpTask ctCpTask : ctCpTasks) {
            DynamicObject obj = new DynamicObject(mainType);
            obj.set(KEY_ID, ctCpTask.getId());
            // The task's own update time acts only as a flag: when present, the stored value is
            // the current time, not the one on the task.
            if (StringUtils.isNotBlank(ctCpTask.getUpdatetime())) {
                obj.set(KEY_UPDATETIME, now);
            }
            if (StringUtils.isNotBlank(ctCpTask.getStatus())) {
                obj.set(KEY_STATUS, ctCpTask.getStatus());
            }
            if (StringUtils.isNotBlank(ctCpTask.getStep())) {
                obj.set(KEY_STEPE, ctCpTask.getStep());
            }
            // The operating user is always the current request user, overwriting whoever is set on
            // the task.
            obj.set(KEY_OPUSER, RequestContext.get().getCurrUserId());
            if (StringUtils.isNotBlank(ctCpTask.getsEntityKey())) {
                obj.set(KEY_SENTITYKEY, ctCpTask.getsEntityKey());
            }
            if (StringUtils.isNotBlank(ctCpTask.gettTenantId())) {
                obj.set(KEY_TTENANTID, ctCpTask.gettTenantId());
            }
            if (StringUtils.isNotBlank(ctCpTask.gettAccountId())) {
                obj.set(KEY_TACCOUNTID, ctCpTask.gettAccountId());
            }
            if (StringUtils.isNotBlank(ctCpTask.gettEntityKey())) {
                obj.set(KEY_TENTITYKEY, ctCpTask.gettEntityKey());
            }

            if (StringUtils.isNotBlank(ctCpTask.getDesc())) {
                obj.set(KEY_DESC, ctCpTask.getDesc());
            }
            if (StringUtils.isNotBlank(ctCpTask.getDesc_tag())) {
                obj.set(KEY_DESC_TAG, ctCpTask.getDesc_tag());
            }
            if (ctCpTask.isDelete()) {
                obj.set(KEY_ISDELETE, ctCpTask.isDelete());
            }

            if (StringUtils.isNotBlank(ctCpTask.getCpSchemeVer())) {
                obj.set(KEY_CPSCHEMEVER, ctCpTask.getCpSchemeVer());
            }
            dynamicObjects.add(obj);
        }
        // An empty input list produces no objects and returns before the update call; a null list
        // fails earlier in the loop.
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return;
        }
        SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 更新任务删除状态
     *
     * @param ctCpTasks
     */
    public static void updateTaskDeleteStatus(List<CtCpTask> ctCpTasks) {
        // Unlike updateTask, this writes the delete flag, the current time and the current user
        // for every task unconditionally, and touches no other field.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_CPTASK);
        List<DynamicObject> dynamicObjects = new ArrayList<DynamicObject>(16);
        Date now = new Date();
        for (CtCpTask ctCpTask : ctCpTasks) {
            DynamicObject obj = new DynamicObject(mainType);
            obj.set(KEY_ID, ctCpTask.getId());
            obj.set(KEY_UPDATETIME, now);
            obj.set(KEY_OPUSER, RequestContext.get().getCurrUserId());
            obj.set(KEY_ISDELETE, ctCpTask.isDelete());
            dynamicObjects.add(obj);
        }
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return;
        }
        SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 更新单条
     *
     * @param ctCpTask
     */
    public static void updateTask(CtCpTask ctCpTask) {
        // Delegates to the batch version so a single task follows exactly the same partial-field
        // rules.
        List<CtCpTask> ctCpTasks = new ArrayList<>(1);
        ctCpTasks.add(ctCpTask);
        updateTask(ctCpTasks);
    }

    /**
     * Used for inserts: copies only fields whose values are present, so absent values are left to
     * the entity's defaults.
     */
    private static DynamicObject buildDyObject(MainEntityType mainType, CtCpTask ctCpTask) {
        DynamicObject obj = new DynamicObject(mainType);
        if (StringUtils.isNotBlank(ctCpTask.getId())) {
            obj.set(KEY_ID, ctCpTask.getId());
        }
        // cpschemeid and step use isNotEmpty, so a whitespace-only value such as " " is written
        // here, whereas the other fields use isNotBlank and skip it; updateTask uses isNotBlank
        // for step, so the same " " would not be written there.
        if (StringUtils.isNotEmpty(ctCpTask.getCpSchemeId())) {
            obj.set(KEY_CPSCHEMEID, ctCpTask.getCpSchemeId());
        }
        if (StringUtils.isNotBlank(ctCpTask.getStatus())) {
            obj.set(KEY_STATUS, ctCpTask.getStatus());
        }
        if (StringUtils.isNotEmpty(ctCpTask.getStep())) {
            obj.set(KEY_STEPE, ctCpTask.getStep());
        }
        // As with the two time fields below, the task value is only a presence flag; what is
        // stored is the current request user or the current time.
        if (StringUtils.isNotBlank(ctCpTask.getOpUser())) {
            obj.set(KEY_OPUSER, RequestContext.get().getCurrUserId());
        }
        if (StringUtils.isNotBlank(ctCpTask.getCreateTime())) {
            obj.set(KEY_CREATETIME, new Date());
        }
        if (StringUtils.isNotBlank(ctCpTask.getUpdatetime())) {
            obj.set(KEY_UPDATETIME, new Date());
        }
        if (StringUtils.isNotBlank(ctCpTask.getsEntityKey())) {
            obj.set(KEY_SENTITYKEY, ctCpTask.getsEntityKey());
        }
        if (StringUtils.isNotBlank(ctCpTask.gettTenantId())) {
            obj.set(KEY_TTENANTID, ctCpTask.gettTenantId());
        }
        if (StringUtils.isNotBlank(ctCpTask.gettAccountId())) {
            obj.set(KEY_TACCOUNTID, ctCpTask.gettAccountId());
        }
        if (StringUtils.isNotBlank(ctCpTask.gettEntityKey())) {
            obj.set(KEY_TENTITYKEY, ctCpTask.gettEntityKey());
        }
        if (StringUtils.isNotBlank(ctCpTask.getRequestparam())) {
            obj.set(KEY_REQUESTPARAM, ctCpTask.getRequestparam());
        }
        if (StringUtils.isNotBlank(ctCpTask.getDesc())) {
            obj.set(KEY_DESC, ctCpTask.getDesc());
        }
        if (StringUtils.isNotBlank(ctCpTask.getDesc_tag())) {
            obj.set(KEY_DESC_TAG, ctCpTask.getDesc_tag());
        }
        if (StringUtils.isNotBlank(ctCpTask.getCpSchemeVer())) {
            obj.set(KEY_CPSCHEMEVER, ctCpTask.getCpSchemeVer());
        }
        if (StringUtils.isNotBlank(ctCpTask.getMonitorScheme())) {
            obj.set(KEY_MONITORSCHEME, ctCpTask.getMonitorScheme());
        }
        if (StringUtils.isNotBlank(ctCpTask.getMonitorTaskId())) {
            obj.set(KEY_MONITORTASKID, ctCpTask.getMonitorTaskId());
        }
        if (StringUtils.isNotBlank(ctCpTask.getOperatetype())) {
            obj.set(KEY_OPERATETYPE, ctCpTask.getOperatetype());
        }
        return obj;
    }

    /**
     * 按ID查询单条数据
     *
     * @param id
     * @return
     */
    public static CtCpTask queryTaskById(Long id) {
        // Looks up by id only, without the isdelete filter, so a soft-deleted task is still
        // returned; null when no row has that id.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(FORMID_CPTASK, selectFields,
                new QFilter[]{new QFilter(KEY_ID, "=", id)});
        if (dynamicObject == null)
            return null;
        return buildCtCpTask(dynamicObject);
    }

    /**
     * 查询执行中的任务数量
     *
     * @return
     */
    public static int queryTaskWorking() {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        // Counts undeleted tasks in status B by fetching every full row and taking the collection
        // size; an empty or null result yields 0.
        qFilters.add(new QFilter(KEY_STATUS, "=", CtCpTaskStatus.B.name()));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]));
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return 0;
        }
        return dynamicObjects.size();
    }

    /**
     * 根据对账监控任务查询对应的对账任务
     *
     * @param monitorId
     * @return
     */
    public static List<CtCpTask> queryTaskByMonitorId(Long monitorId) {
        // Returns every undeleted task linked to the monitor id, in whatever order the query
        // yields, converted through buildCtCpTask.
        List<QFilter> qFilters = new ArrayList<QFilter>();
        qFilters.add(new QFilter(KEY_MONITORTASKID, "=", monitorId));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]));
        List<CtCpTask> ctCpTasks = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpTasks.add(buildCtCpTask(dynamicObject));
        }
        return ctCpTasks;
    }

    /**
     * 根据对账监控任务id查询对账任务是否全部执行完 <br/>
     *
     * @param monitorId
     * @param cpSchemeCount
     * @return
     */
    public static boolean isFinishByMonitorId(Long monitorId, int cpSchemeCount) {
        List<CtCpTask> ctCpTasks = queryTaskByMonitorId(monitorId);
        // No tasks at all counts as not finished, so a monitor whose tasks have not been created
        // yet never reports done.
        if(CollectionUtils.isEmpty(ctCpTasks)){
            return false;
        }
        // 对账任务数<方案数, 说明还有任务未生成
        if (ctCpTasks.size() < cpSchemeCount) {
            return false;
        }
        boolean isFinish = true;
        // Always true at this point because the empty case returned above; the loop does not stop
        // early, but any single miss leaves isFinish false.
        if (CollectionUtils.isNotEmpty(ctCpTasks)) {
            for (CtCpTask ctCpTask : ctCpTasks) {
                // 任一个对账任务不是执行完成, 则标记监控任务不完成
                if (!(CtCpTaskStatus.F.name().equals(ctCpTask.getStatus()) || CtCpTaskStatus.S.name().equals(ctCpTask.getStatus()))) {
                    isFinish = false;
                }
            }
        }
        return isFinish;
    }

    /**
     * 根据监控任务查询对账任务
     *
     * @param monitorIds
     * @return
     */
    public static List<CtCpTask> queryTaskByMonitorIds(List<Long> monitorIds) {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        // Matches any of the given monitor ids with an "in" filter and excludes soft-deleted rows;
        // statuses are not filtered.
        qFilters.add(new QFilter(KEY_MONITORTASKID, "in", monitorIds));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]));
        List<CtCpTask> ctCpTasks = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpTasks.add(buildCtCpTask(dynamicObject));
        }
        return ctCpTasks;
    }

    /**
     * 根据监控任务查询成功的对账任务
     *
     * @param monitorIds
     * @return
     */
    public static List<CtCpTask> querySuccessTaskByMonitorIds(List<Long> monitorIds) {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        qFilters.add(new QFilter(KEY_MONITORTASKID, "in", monitorIds));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));
        // Same as queryTaskByMonitorIds but narrowed to status S.
        qFilters.add(new QFilter(KEY_STATUS, "=", CtCpTaskStatus.S.name()));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]));
        List<CtCpTask> ctCpTasks = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpTasks.add(buildCtCpTask(dynamicObject));
        }
        return ctCpTasks;
    }

    /**
     * 查询成功的对账方案任务
     *
     * @param monitorIds
     * @param cpSchemeIds
     * @return
     */
    public static List<CtCpTask> querySuccessTask(List<Long> monitorIds, List<String> cpSchemeIds) {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        qFilters.add(new QFilter(KEY_MONITORTASKID, "in", monitorIds));
        // Both lists must match: a row qualifies only when its monitor id and its scheme id are
        // each in their list, it is undeleted and its status is S.
        qFilters.add(new QFilter(KEY_CPSCHEMEID, "in", cpSchemeIds));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));
        qFilters.add(new QFilter(KEY_STATUS, "=", CtCpTaskStatus.S.name()));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]));
        List<CtCpTask> ctCpTasks = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpTasks.add(buildCtCpTask(dynamicObject));
        }
        return ctCpTasks;
    }

    /**
     * Returns ids of soft-deleted tasks, fetching only the id column; an empty result gives an
     * empty list rather than null.
     */
    public static List<Long> queryTaskIsDelete() {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        qFilters.add(new QFilter(KEY_ISDELETE, "=", true));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, KEY_ID,
                qFilters.toArray(new QFilter[0]));
        List<Long> ids = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return ids;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            // The id is read as a string and parsed, so each stored id must be a decimal long.
            ids.add(Long.valueOf(dynamicObject.getString(KEY_ID)));
        }
        return ids;
    }


    /**
     * Returns undeleted tasks in the given status, whatever the status is, as full CtCpTask
     * objects.
     */
    public static List<CtCpTask> queryTaskWorking(String status) {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        qFilters.add(new QFilter(KEY_STATUS, "=", status));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]));
        List<CtCpTask> ctCpTasks = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpTasks.add(buildCtCpTask(dynamicObject));
        }
        return ctCpTasks;
    }

    public static List<CtCpTask> queryTaskWorking(String status, int days) {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        qFilters.add(new QFilter(KEY_STATUS, "=", status));
        // Keeps tasks created strictly after now minus days: with days 7, only tasks created
        // within the last seven days match; with days 0 the cutoff is the current moment.
        qFilters.add(new QFilter(KEY_CREATETIME, ">", DateUtils.addDays(new Date(), -days)));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]));
        List<CtCpTask> ctCpTasks = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpTasks.add(buildCtCpTask(dynamicObject));
        }
        return ctCpTasks;
    }

    /**
     * Fetches at most top undeleted tasks in status A; the empty order-by string gives no
     * ordering, so which rows come back when more than top exist is not fixed by this code.
     */
    public static List<CtCpTask> queryTaskPreRun(int top) {
        List<QFilter> qFilters = new ArrayList<QFilter>(16);
        qFilters.add(new QFilter(KEY_STATUS, "=", CtCpTaskStatus.A.name()));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]), "", top);
        List<CtCpTask> ctCpTasks = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpTasks.add(buildCtCpTask(dynamicObject));
        }
        return ctCpTasks;
    }

    public static CtCpTask queryTaskBySchemeAndStatus(String schemeId, List<String> statusList) {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        // Filters on scheme id, any of the listed statuses and the delete flag, then takes a
        // single row; null when nothing matches.
        qFilters.add(new QFilter(KEY_CPSCHEMEID, "=", schemeId));
        qFilters.add(new QFilter(KEY_STATUS, "in", statusList));
        qFilters.add(new QFilter(KEY_ISDELETE, "=", false));

        DynamicObject dynamicObject = QueryServiceHelper.queryOne(FORMID_CPTASK, selectFields,
                qFilters.toArray(new QFilter[0]));
        if (dynamicObject == null)
            return null;
        return buildCtCpTask(dynamicObject);
    }

    /**
     * Maps the columns of selectFields onto a new CtCpTask; ids, scheme version and monitor fields
     * are read as longs, the two times as dates and isdelete as a boolean.
     */
    private static CtCpTask buildCtCpTask(DynamicObject dynamicObject) {
        CtCpTask ctCpTask = new CtCpTask();
        ctCpTask.setId(dynamicObject.getLong(KEY_ID));
        ctCpTask.setCpSchemeId(dynamicObject.getString(KEY_CPSCHEMEID));
        ctCpTask.setStatus(dynamicObject.getString(KEY_STATUS));
        ctCpTask.setStep(dynamicObject.getString(KEY_STEPE));
        ctCpTask.setsEntityKey(dynamicObject.getString(KEY_SENTITYKEY));
        ctCpTask.settTenantId(dynamicObject.getString(KEY_TTENANTID));
        ctCpTask.settAccountId(dynamicObject.getString(KEY_TACCOUNTID));
        ctCpTask.settEntityKey(dynamicObject.getString(KEY_TENTITYKEY));
        ctCpTask.setRequestparam(dynamicObject.getString(KEY_REQUESTPARAM));
        // Update and create times come back as the stored dates, unlike writes, where these fields
        // only trigger a fresh current time.
        ctCpTask.setUpdatetime(dynamicObject.getDate(KEY_UPDATETIME));
        ctCpTask.setCreateTime(dynamicObject.getDate(KEY_CREATETIME));
        ctCpTask.setDelete(dynamicObject.getBoolean(KEY_ISDELETE));
        ctCpTask.setCpSchemeVer(dynamicObject.getLong(KEY_CPSCHEMEVER));
        ctCpTask.setOperatetype(dynamicObject.getString(KEY_OPERATETYPE));
        // monitortaskid and monitorscheme are both read as longs, so rows used by the monitor
        // queries carry numeric links.
        ctCpTask.setMonitorTaskId(dynamicObject.getLong(KEY_MONITORTASKID));
        ctCpTask.setMonitorScheme(dynamicObject.getLong(KEY_MONITORSCHEME));
        return ctCpTask;
    }
}
