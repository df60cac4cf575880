/*
 * Reads the monitoring settings stored in the "bos_ctcp_keyboard_setting" form, looking each
 * record up by its primary key. One method turns the record into a CtCpMonitorSetting. The other
 * two read only its "compare_scheme" collection, one returning the id of each entry and the other
 * the number of entries. None of the methods throws when the record is missing: the first returns
 * null, the list method returns an empty list and the count method returns 0.
 */
package kd.bos.ctcompare.monitor.monitorscheme;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.ctcompare.entity.monitor.CtCpMonitorSetting;
import kd.bos.ctcompare.enums.CtCpMonitorFrequencyType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * description: 对账结果监控方案服务
 **/
public class CtCpMonitorSchemeService {

    /**
     * Filters on "id" alone, so at most one record is expected; creater and modifier are read
     * through their "_id" keys, which hold the referenced ids.
     */
    public static CtCpMonitorSetting getCtCpMonitorSetting(Long pkId) {
        List<QFilter> qFilters = new ArrayList<QFilter>();
        qFilters.add(new QFilter("id", "=", pkId));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_ctcp_keyboard_setting",
                "execution_frequency,execution_time,compare_scheme,plan_id,job_id,createtime,updatetime,creater,modifier",
                qFilters.toArray(new QFilter[0]));
        // Only the first loaded row is used, and null is returned when nothing matches pkId.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            DynamicObject dynamicObject = dynamicObjects[0];
            Long id = dynamicObject.getLong("id");
            String frequencyType = dynamicObject.getString("execution_frequency");
            int executionTime = dynamicObject.getInt("execution_time");
            DynamicObjectCollection compareScheme = dynamicObject.getDynamicObjectCollection("compare_scheme");
            String planId = dynamicObject.getString("plan_id");
            String jobId = dynamicObject.getString("job_id");
            Long creater = dynamicObject.getLong("creater_id");
            Long modifier = dynamicObject.getLong("modifier_id");
            Date createTime = dynamicObject.getDate("createtime");
            Date updateTime = dynamicObject.getDate("updatetime");
            // The stored frequency string is turned into an enum through
            // CtCpMonitorFrequencyType.getBy, and the compare-scheme collection is passed in
            // exactly as it was loaded.
            return new CtCpMonitorSetting(id, CtCpMonitorFrequencyType.getBy(frequencyType), executionTime, compareScheme, planId, jobId, createTime, updateTime, creater, modifier);
        }
        return null;
    }

    /**
     * @param pkId 方案Id
     * @return 获取对账方案ID列表
     */
    public static List<String> getCtCpSchemeIdsById(Long pkId) {
        List<String> cpSchemeIds = new ArrayList<String>(16);
        // loadSingle loads the whole record, so no field list needs to be kept in step with the
        // keys read below.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, "bos_ctcp_keyboard_setting");
        if (dynamicObject != null) {
            DynamicObjectCollection compareSchemes = dynamicObject.getDynamicObjectCollection("compare_scheme");
            if (CollectionUtils.isEmpty(compareSchemes)) {
                return cpSchemeIds;
            }
            // Each entry's "fbasedataid_id" is added in collection order, so a record with three
            // schemes yields a list of three ids.
            for (DynamicObject compareScheme : compareSchemes) {
                cpSchemeIds.add(compareScheme.getString("fbasedataid_id"));
            }
        }
        return cpSchemeIds;
    }

    /**
     * @param pkId 方案Id
     * @return 获取对账方案数量
     */
    public static int getCtCpSchemeCount(Long pkId) {
        // Returns 0 both when the record is absent and when its scheme collection is empty, so
        // callers cannot tell these two cases apart.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, "bos_ctcp_keyboard_setting");
        if (dynamicObject != null) {
            DynamicObjectCollection compareSchemes = dynamicObject.getDynamicObjectCollection("compare_scheme");
            if (CollectionUtils.isEmpty(compareSchemes)) {
                return 0;
            }
            return compareSchemes.size();
        }
        return 0;
    }

}
