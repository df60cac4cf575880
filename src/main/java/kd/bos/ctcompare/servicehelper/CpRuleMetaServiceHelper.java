/*
 * Wraps queries on the bos_ctcompare_rule entity, the scheme records, and hands metadata loading
 * and saving to CtCpRuleReader and CtCpRuleWriter. Each lookup loads matching rows through
 * BusinessDataServiceHelper or QueryServiceHelper and reduces them to a boolean, a list, a set or
 * a version id. Target tenants are found in two steps: getPathNumbers collects each scheme's
 * tenantpathnumber, then getTenantPath matches those numbers against bos_ctbotp_tenantpath and
 * resolves each target tenant to a tenant id and account id pair. All methods are static and share
 * no state.
 */
package kd.bos.ctcompare.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctcompare.entity.CtCpTanantInfo;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.metadata.CtCpRuleReader;
import kd.bos.ctcompare.metadata.CtCpRuleWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ctbotp.utils.CtTenantUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * @package kd.bos.ctcompare.servicehelper
 * @className CpRuleMetaServiceHelper
 */
public class CpRuleMetaServiceHelper {

    /**
     * 加载对账方案元数据
     *
     * @param id
     * @param runtime
     * @return
     */
    public static CtCpRuleMetadata loadMeta(String id, boolean runtime) {
        // A new reader is built on every call, and the runtime flag is passed to it unchanged.
        CtCpRuleReader reader = new CtCpRuleReader();
        return reader.loadMeta(id, runtime);
    }

    public static Map<String, Object> save(CtCpRuleMetadata metadata) {
        return CtCpRuleWriter.save(metadata);
    }

    /**
     * 根据单据标识查看是否有对账方案
     *
     * @param sEntityKey
     * @return
     */
    public static boolean hasCpSchemes(String sEntityKey) {
        // Only the id field is loaded because only existence matters; a null result and an empty
        // result both mean no scheme.
        QFilter filter = new QFilter("sentitykey", "=", sEntityKey);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_ctcompare_rule", "id", new QFilter[]{filter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * 判断编码是否存在
     *
     * @param id
     * @param number
     * @return
     */
    public static boolean isCpSchemeNumberExist(String id, String number) {
        QFilter filter = new QFilter("number", "=", number);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_ctcompare_rule", "id,number", new QFilter[]{filter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return false;
        }
        // A single match whose primary key equals id is the scheme's own record, so saving a
        // scheme without changing its number is not reported as a duplicate.
        if (dynamicObjects.length == 1) {
            if (dynamicObjects[0].getPkValue().equals(id)) {
                return false;
            }
        }
        // Rows whose key equals id are skipped, and any other row with the number counts as a
        // clash; with id "A" and rows A and B both numbered "X", A is skipped and B returns true.
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (dynamicObject.getPkValue().equals(id)) {
                continue;
            }
            if (dynamicObject.getString("number").equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据主键列表查询租户路径编码列表
     *
     * @param ids
     * @return
     */
    public static List<String> getPathNumbers(List<String> ids) {
        // The result keeps load order and can hold repeats when several schemes share a path
        // number; when nothing matches, an empty list is returned.
        List<String> numbers = new ArrayList<>(16);
        QFilter filter = new QFilter("id", "in", ids);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_ctcompare_rule", "id,tenantpathnumber", new QFilter[]{filter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return numbers;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            numbers.add(dynamicObject.getString("tenantpathnumber"));
        }
        return numbers;
    }

    /**
     * 根据主键列表获取目标租户信息
     *
     * @param ids
     * @return
     */
    public static List<CtCpTanantInfo> getTargetTenantInfos(List<String> ids) {
        // The HashSet removes repeated path numbers before the tenant-path query. With no path
        // numbers an empty list is returned, so this method never passes on the null that
        // getTenantPath gives for an empty set.
        List<String> tenantPathNumbers = getPathNumbers(ids);
        if (CollectionUtils.isEmpty(tenantPathNumbers)) {
            return new ArrayList<>(16);
        }
        return getTenantPath(new HashSet<>(tenantPathNumbers));
    }

    /**
     * 获取目标租户编码信息
     *
     * @param tenantPathNumbers
     * @return
     */
    public static List<CtCpTanantInfo> getTenantPath(Set<String> tenantPathNumbers) {
        List<CtCpTanantInfo> tenantInfos = new ArrayList<>(16);
        // A null or empty set returns null, while a set that matches no tenant path returns an
        // empty list.
        if (CollectionUtils.isEmpty(tenantPathNumbers)) {
            return null;
        }
        QFilter[] filter = new QFilter[1];
        filter[0] = new QFilter("number", "in", tenantPathNumbers);
        DynamicObject[] lines = BusinessDataServiceHelper.load("bos_ctbotp_tenantpath", "sourcetenant,targettenant", filter);
        if (lines == null || lines.length == 0) {
            return tenantInfos;
        }
        Long targetTenantId;
        DynamicObject dynTenant;
        CtCpTanantInfo tenantInfo;
        for (DynamicObject line : lines) {
            // targettenant is a referenced object; its primary key is cast to Long and used to
            // fetch the full tenant record through CtTenantUtil.
            DynamicObject targetTenant = (DynamicObject) line.get("targettenant");
            targetTenantId = (Long) targetTenant.getPkValue();
            dynTenant = CtTenantUtil.getTenantInfoByPk(targetTenantId);
            String tenantId = dynTenant.getString("tenantid");
            String accountId = dynTenant.getString("accountid");
            tenantInfo = new CtCpTanantInfo(tenantId, accountId);
            // Several paths can lead to the same target tenant. List.contains, which uses the
            // equals of CtCpTanantInfo, keeps one entry per equal pair, at a linear cost for each
            // row.
            if (!tenantInfos.contains(tenantInfo)) {
                tenantInfos.add(tenantInfo);
            }
        }
        return tenantInfos;
    }

    /**
     * 获取对账方案版本
     *
     * @param id
     * @return
     */
    public static Long getCpSchemeVer(String id) {
        // Returns null when no record has this id; otherwise returns currentverid read as a Long.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "bos_ctcompare_rule", "currentverid");
        if (dynamicObject == null) {
            return null;
        }
        return dynamicObject.getLong("currentverid");
    }

    public static Set<String> getAllSEntityKeys() {
        // A null filter queries every scheme row, and the set keeps each source entity key once.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bos_ctcompare_rule", "id,sentitykey", null);
        Set<String> sEntityKeys = new HashSet<>();
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return sEntityKeys;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            sEntityKeys.add(dynamicObject.getString("sentitykey"));
        }
        return sEntityKeys;
    }

}
