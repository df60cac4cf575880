/*
 * Reads and writes monitor task records of the bos_ctcp_monitortask form, converting between
 * CtCpMonitorTask beans and DynamicObject rows. New tasks pass through buildDyObject and are saved
 * in their own transaction by addCpTask. The update methods build sparse objects that hold only
 * the id, a fresh update time and whichever fields are non-blank, then hand them to
 * SaveServiceHelper.update. Every query reads the shared selectFields column list and maps each
 * row back through buildCtCpMonitorTask. Status filters compare against enum constant names, taken
 * from CtCpMonitorTaskStatus in some methods and from CtCpTaskStatus in others.
 */
package kd.bos.ctcompare.monitor.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.ctcompare.entity.monitor.CtCpMonitorTask;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskStatus;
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

public class CtCpMonitorTaskService {
    /**
     * Form identifier used both for the metadata lookup before saving and as the entity name in
     * every query.
     */
    private static final String FORMID_MONITOR_TASK = "bos_ctcp_monitortask";

    private static final String KEY_ID = "id";
    private static final String KEY_MONITORSCHEME = "monitorscheme";
    private static final String KEY_STATUS = "status";
    private static final String KEY_CREATETIME = "createtime";
    private static final String KEY_UPDATETIME = "updatetime";
    private static final String KEY_DESC = "desc";
    private static final String KEY_DESC_TAG = "desc_tag";
    private static final String KEY_REQUESTPARAM = "requestparam";
    private static final String KEY_REQUESTPARAM_TAG = "requestparam_tag";

    /**
     * Comma-separated column list shared by all queries, so a column added here becomes readable
     * everywhere at once.
     */
    private static final String selectFields = KEY_ID + "," + KEY_MONITORSCHEME + "," + KEY_STATUS + "," +
            KEY_CREATETIME + "," + KEY_UPDATETIME + "," + KEY_DESC + "," + KEY_DESC_TAG + "," + KEY_REQUESTPARAM + "," + KEY_REQUESTPARAM_TAG;

    /**
     * Inserts one task: the bean is turned into a DynamicObject of the form's main type and
     * written with BusinessDataWriter rather than the update helper used elsewhere.
     */
    public static void addCpTask(CtCpMonitorTask ctCpMonitorTask) {
        // 查找实体标识
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_MONITOR_TASK);

        List<DynamicObject> dynamicObjects = new ArrayList<>();
        DynamicObject obj = buildDyObject(mainType, ctCpMonitorTask);
        dynamicObjects.add(obj);

        // 在新事务中保存任务，失败时回滚
        try (TXHandle h = TX.requiresNew()) {
            try {
                BusinessDataWriter.save(mainType, dynamicObjects.toArray());
            } catch (Throwable e) {
                // Marking rollback before rethrowing makes the new transaction roll back when the
                // handle closes instead of committing, while the caller still receives the
                // original throwable.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 更新，传入字段只会更新非空字段
     *
     * @param ctCpMonitorTasks
     */
    public static void updateTask(List<CtCpMonitorTask> ctCpMonitorTasks) {
        // 查找实体标识
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_MONITOR_TASK);

        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        DynamicObject obj;
        // One timestamp is taken before the loop, so every task in the batch gets the identical
        // update time; for example, two tasks passed together both carry the same instant.
        Date now = new Date();
        for (CtCpMonitorTask ctCpMonitorTask : ctCpMonitorTasks) {
            obj = new DynamicObject(mainType);

            // The id picks the row to update; status and monitor scheme are set only when
            // non-blank, so a task carrying just an id refreshes nothing but its update time.
            obj.set(KEY_ID, ctCpMonitorTask.getId());
            obj.set(KEY_UPDATETIME, now);
            if (StringUtils.isNotBlank(ctCpMonitorTask.getStatus()))
                obj.set(KEY_STATUS, ctCpMonitorTask.getStatus());
            if (StringUtils.isNotBlank(ctCpMonitorTask.getMonitorScheme()))
                obj.set(KEY_MONITORSCHEME, ctCpMonitorTask.getMonitorScheme());

            dynamicObjects.add(obj);
        }

        // An empty input list produces no objects, and the method returns without calling the save
        // helper.
        if (CollectionUtils.isEmpty(dynamicObjects))
            return;

        SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 更新，传入字段只会更新非空字段
     *
     * @param id
     * @param status
     */
    public static void updateTaskStatus(Long id, String status) {
        // The bean is built only so the same getters and blank checks as updateTask can be reused;
        // if status is blank, only the update time is written for this id.
        CtCpMonitorTask ctCpMonitorTask = new CtCpMonitorTask();
        ctCpMonitorTask.setId(id);
        ctCpMonitorTask.setStatus(status);
        // 查找实体标识
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_MONITOR_TASK);

        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        DynamicObject obj;
        Date now = new Date();

        obj = new DynamicObject(mainType);

        obj.set(KEY_ID, ctCpMonitorTask.getId());
        obj.set(KEY_UPDATETIME, now);
        if (StringUtils.isNotBlank(ctCpMonitorTask.getStatus()))
            obj.set(KEY_STATUS, ctCpMonitorTask.getStatus());

        dynamicObjects.add(obj);

        if (CollectionUtils.isEmpty(dynamicObjects))
            return;

        SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 更新，传入字段只会更新非空字段
     *
     * @param id
     * @param status
     * @param desc
     */
    public static void updateTaskStatus(Long id, String status, String desc) {
        CtCpMonitorTask ctCpMonitorTask = new CtCpMonitorTask();
        ctCpMonitorTask.setId(id);
        ctCpMonitorTask.setStatus(status);
        // The desc argument is stored in the desc_tag field, not in desc.
        ctCpMonitorTask.setDesc_tag(desc);
        // 查找实体标识
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_MONITOR_TASK);

        List<DynamicObject> dynamicObjects = new ArrayList<>(16);
        DynamicObject obj;
        Date now = new Date();

        obj = new DynamicObject(mainType);

        obj.set(KEY_ID, ctCpMonitorTask.getId());
        obj.set(KEY_UPDATETIME, now);
        if (StringUtils.isNotBlank(ctCpMonitorTask.getStatus()))
            obj.set(KEY_STATUS, ctCpMonitorTask.getStatus());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getDesc_tag()))
            obj.set(KEY_DESC_TAG, ctCpMonitorTask.getDesc_tag());

        dynamicObjects.add(obj);

        if (CollectionUtils.isEmpty(dynamicObjects))
            return;

        SaveServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * Copies every non-blank bean field into a new DynamicObject, so blank values are left unset
     * rather than written as empty strings.
     */
    private static DynamicObject buildDyObject(MainEntityType mainType, CtCpMonitorTask ctCpMonitorTask) {
        DynamicObject obj = new DynamicObject(mainType);
        // 业务主键
        if (StringUtils.isNotBlank(ctCpMonitorTask.getId()))
            obj.set(KEY_ID, ctCpMonitorTask.getId());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getMonitorScheme()))
            obj.set(KEY_MONITORSCHEME, ctCpMonitorTask.getMonitorScheme());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getStatus()))
            obj.set(KEY_STATUS, ctCpMonitorTask.getStatus());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getCreateTime()))
            obj.set(KEY_CREATETIME, ctCpMonitorTask.getCreateTime());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getDesc_tag()))
            obj.set(KEY_CREATETIME, ctCpMonitorTask.getCreateTime());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getDesc()))
            obj.set(KEY_DESC, ctCpMonitorTask.getDesc());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getDesc_tag()))
            obj.set(KEY_DESC_TAG, ctCpMonitorTask.getDesc_tag());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getRequestParam()))
            obj.set(KEY_REQUESTPARAM, ctCpMonitorTask.getRequestParam());
        if (StringUtils.isNotBlank(ctCpMonitorTask.getRequestParam_tag()))
            obj.set(KEY_REQUESTPARAM_TAG, ctCpMonitorTask.getRequestParam_tag());

        // The update time is always stamped with the current time, regardless of what the bean
        // carries.
        obj.set(KEY_UPDATETIME, new Date());

        return obj;
    }

    public static CtCpMonitorTask queryMonitorTaskById(Long id) {
        // Looks up the single row whose id equals the given value and maps it through
        // buildCtCpMonitorTask; with no such row the result is null.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(FORMID_MONITOR_TASK,
                selectFields, new QFilter[]{new QFilter(KEY_ID, "=", id)});
        if (dynamicObject == null)
            return null;
        return buildCtCpMonitorTask(dynamicObject);
    }

    public static List<CtCpMonitorTask> querySuccessTaskByCreateTime(Long monitorSchemeId, Date createTime) {
        List<CtCpMonitorTask> ctCpMonitorTasks = new ArrayList<>(16);
        List<QFilter> qFilters = new ArrayList<>(16);
        DynamicObjectCollection dynamicObjects;

        // 查询该监控方案在指定时间之后创建、状态为 C、D、S 的任务
        qFilters.add(new QFilter(KEY_MONITORSCHEME, "=", monitorSchemeId));
        // The comparison is strictly greater, so a task created at exactly createTime is excluded.
        qFilters.add(new QFilter(KEY_CREATETIME, ">", createTime));
        List<String> status = Arrays.asList(CtCpMonitorTaskStatus.C.name(), CtCpMonitorTaskStatus.D.name(), CtCpMonitorTaskStatus.S.name());
        // All three filters are combined, so a row must match the scheme, the time bound and one
        // of the C, D or S names.
        qFilters.add(new QFilter(KEY_STATUS, "in", status));

        dynamicObjects = QueryServiceHelper.query(FORMID_MONITOR_TASK, selectFields, qFilters.toArray(new QFilter[0]));
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpMonitorTasks.add(buildCtCpMonitorTask(dynamicObject));
        }

        return ctCpMonitorTasks;
    }

    public static List<Long> querySuccessIdsByCreateTime(Long monitorSchemeId, Date createTime) {
        List<Long> ids = new ArrayList<>(16);
        // Reuses the full-task query and keeps only the ids, in the order the query returned them.
        List<CtCpMonitorTask> ctCpMonitorTasks = querySuccessTaskByCreateTime(monitorSchemeId, createTime);

        // 收集任务id
        for (CtCpMonitorTask ctCpMonitorTask : ctCpMonitorTasks) {
            ids.add(ctCpMonitorTask.getId());
        }

        return ids;
    }

    /**
     * 查询进行中的作业
     *
     * @return
     */
    public static int queryMonitorTaskWorking() {
        List<QFilter> qFilters = new ArrayList<>();
        // Filters on CtCpTaskStatus.B and counts by fetching the matching rows and taking the
        // collection size; an empty result yields zero.
        qFilters.add(new QFilter(KEY_STATUS, "=", CtCpTaskStatus.B.name()));

        DynamicObjectCollection dynamicObjects = QueryServiceHelper
                .query(FORMID_MONITOR_TASK, selectFields, qFilters.toArray(new QFilter[0]));

        if (CollectionUtils.isEmpty(dynamicObjects))
            return 0;

        return dynamicObjects.size();
    }

    /**
     * 查询预启动的作业
     * @return
     */
    public static List<CtCpMonitorTask> queryTaskPreRun(int top) {
        List<QFilter> qFilters = new ArrayList<>(16);

        qFilters.add(new QFilter(KEY_STATUS, "=", CtCpTaskStatus.A.name()));

        DynamicObjectCollection dynamicObjects = QueryServiceHelper
                .query(FORMID_MONITOR_TASK, selectFields, qFilters.toArray(new QFilter[0]),"", top);

        List<CtCpMonitorTask> ctCpMonitorTasks = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpMonitorTasks.add(buildCtCpMonitorTask(dynamicObject));
        }

        return ctCpMonitorTasks;
    }


    /**
     * Returns true when the scheme has at least one task whose status is neither S nor F, and
     * false when no such row exists.
     */
    public static boolean hasWorkingByMonitorSchemeId(Long monitorSchemeId) {
        List<QFilter> qFilters = new ArrayList<>();
        List<String> statusList = new ArrayList<>(16);
        statusList.add(CtCpMonitorTaskStatus.S.name());
        statusList.add(CtCpMonitorTaskStatus.F.name());

        qFilters.add(new QFilter(KEY_MONITORSCHEME, "=", monitorSchemeId));
        qFilters.add(new QFilter(KEY_STATUS, "not in", statusList));

        DynamicObjectCollection dynamicObjects = QueryServiceHelper
                .query(FORMID_MONITOR_TASK, selectFields, qFilters.toArray(new QFilter[0]));

        if (CollectionUtils.isEmpty(dynamicObjects))
            return false;

        return true;
    }

    /**
     * Exact match on the raw status string, with no time limit and no cap on the number of rows.
     */
    public static List<CtCpMonitorTask> queryMonitorTaskByStatus(String status) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(KEY_STATUS, "=", status));

        DynamicObjectCollection dynamicObjects = QueryServiceHelper
                .query(FORMID_MONITOR_TASK, selectFields, qFilters.toArray(new QFilter[0]));

        List<CtCpMonitorTask> ctCpMonitorTasks = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpMonitorTasks.add(buildCtCpMonitorTask(dynamicObject));
        }

        return ctCpMonitorTasks;
    }

    /**
     * 查询最近 days 天内创建的指定状态的任务
     *
     * @param status
     * @param days
     * @return
     */
    public static List<CtCpMonitorTask> queryMonitorTaskByStatus(String status, int days) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(KEY_STATUS, "=", status));
        // The cutoff is now minus days; with days = 7 the query returns tasks created after the
        // same instant seven days earlier, and with days = 0 the cutoff is the current moment.
        qFilters.add(new QFilter(KEY_CREATETIME, ">", DateUtils.addDays(new Date(), -days)));

        DynamicObjectCollection dynamicObjects = QueryServiceHelper
                .query(FORMID_MONITOR_TASK, selectFields, qFilters.toArray(new QFilter[0]));

        List<CtCpMonitorTask> ctCpMonitorTasks = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            ctCpMonitorTasks.add(buildCtCpMonitorTask(dynamicObject));
        }

        return ctCpMonitorTasks;
    }

    /**
     * Only id, monitor scheme, status, create time and update time are copied into the bean; the
     * desc and request param columns are selected but not read back here.
     */
    private static CtCpMonitorTask buildCtCpMonitorTask(DynamicObject dynamicObject) {
        CtCpMonitorTask ctCpMonitorTask = new CtCpMonitorTask();
        ctCpMonitorTask.setId(dynamicObject.getLong(KEY_ID));
        ctCpMonitorTask.setMonitorScheme(dynamicObject.getLong(KEY_MONITORSCHEME));
        ctCpMonitorTask.setStatus(dynamicObject.getString(KEY_STATUS));
        ctCpMonitorTask.setCreateTime(dynamicObject.getDate(KEY_CREATETIME));
        ctCpMonitorTask.setUpdateTime(dynamicObject.getDate(KEY_UPDATETIME));

        return ctCpMonitorTask;
    }
}
