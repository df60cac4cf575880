/*
 * Finds the ids of enabled ctsy_tenant records that match a given tenant id and account id.
 */
package kd.bos.ctcompare.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * @package kd.bos.ctcompare.utils
 * @className CtCpTenantUtils
 */
public class CtCpTenantUtils {
    private static String CTSY_TENANT = "ctsy_tenant";

    /**
     * 根据租户ID和账号ID获取已启用的租户记录ID
     * @param tenantId
     * @param accountId
     * @return
     */
    public static List<Long> getTenantInfoIds(String tenantId,String accountId) {
        List<Long> tenants = new ArrayList<>(16);
        List<QFilter> qFilters = new ArrayList<>(3);
        // All three filters must hold together, and enable is compared against the string "1".
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("tenantid", "=", tenantId));
        qFilters.add(new QFilter("accountid", "=", accountId));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(CTSY_TENANT,"id",qFilters.toArray(new QFilter[0]));
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return tenants;
        }

        // Ids keep query order; when nothing matches, an empty list is returned, never null.
        for (DynamicObject dynamicObject : dynamicObjects) {
            tenants.add(dynamicObject.getLong("id"));
        }
        return tenants;
    }
}
