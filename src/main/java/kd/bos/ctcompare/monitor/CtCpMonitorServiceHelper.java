/*
 * Helpers for monitor settings. One starts a monitor run by wrapping its arguments in a
 * CtCpMonitorTaskEngine and handing it to CtCpInvoker. Another loads one setting record by primary
 * key into a CtCpMonitorSetting. A third lists the primary keys of all setting records.
 */
package kd.bos.ctcompare.monitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorSetting;
import kd.bos.ctcompare.enums.CtCpMonitorFrequencyType;
import kd.bos.ctcompare.monitor.command.CtCpInvoker;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class CtCpMonitorServiceHelper {
    private static final String ENTITY_ID_KEYBOARD_SETTING = "bos_ctcp_keyboard_setting";
    private static final String ENTITY_ID_KEYBOARD = "bos_ctcp_keyboard";
    /**
     * The engine is built here, and CtCpInvoker.execute receives it as the command to run.
     */
    public static void doMonitorScheme(CtCpMonitorArgs ctCpMonitorArgs){
        CtCpInvoker.execute(new CtCpMonitorTaskEngine(ctCpMonitorArgs));
    }

    /**
     * Loads only the listed fields of the record whose id equals pkId. It returns null when no
     * record matches, and uses the first record when several are returned.
     */
    public static CtCpMonitorSetting buildCtCpMonitorSetting(Long pkId){
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id","=",pkId));
        final DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_ID_KEYBOARD_SETTING, "execution_frequency,execution_time,compare_scheme,plan_id,job_id,createtime,updatetime,creater,modifier", qFilters.toArray(new QFilter[0]));
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            Long id = dynamicObject.getLong("id");
            // The stored frequency string is mapped through CtCpMonitorFrequencyType.getBy before
            // it goes into the setting.
            String frequencyType = dynamicObject.getString("execution_frequency");
            int executionTime = dynamicObject.getInt("execution_time");
            DynamicObjectCollection compareScheme = dynamicObject.getDynamicObjectCollection("compare_scheme");
            String planId = dynamicObject.getString("plan_id");
            String jobId = dynamicObject.getString("job_id");
            // The creator and modifier are read as their ids from the "creater_id" and
            // "modifier_id" keys.
            Long creater = dynamicObject.getLong("creater_id");
            Long modifier = dynamicObject.getLong("modifier_id");
            Date createTime = dynamicObject.getDate("createtime");
            Date updateTime = dynamicObject.getDate("updatetime");
            CtCpMonitorSetting ctCpMonitorSetting = new CtCpMonitorSetting(id, CtCpMonitorFrequencyType.getBy(frequencyType), executionTime, compareScheme, planId, jobId, createTime, updateTime, creater, modifier);
            System.out.println();
            return ctCpMonitorSetting;
        } else {
            return null;
        }
    }

    public static List<Long> getMonitorSettingId(){
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(ENTITY_ID_KEYBOARD_SETTING);
        // Only rows whose primary key is not 0 are selected.
        QFilter[] qFilters = {new QFilter(entityType.getPrimaryKey().getName(), "!=", 0)};
        List<Long> idList = new ArrayList<>();
        // The query is named after the keyboard entity, but it reads the settings entity;
        // try-with-resources closes the DataSet even if reading fails.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("ctcpKeyBoard." + ENTITY_ID_KEYBOARD,
                ENTITY_ID_KEYBOARD_SETTING, entityType.getPrimaryKey().getName(), qFilters, "", -1)) {
            dataSet.forEach(data -> {
                // The first column is the primary key, and it is cast to Long.
                idList.add((Long) data.get(0));
            });
        }
        return idList;
    }
}
