/*
 * Gathers the database route key and the two task table names in which a scheme's bill tasks and
 * batch tasks are stored.
 */
package kd.bos.ctcompare.utils;

import kd.bos.ctcompare.entity.CtCpDbInfo;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * @package kd.bos.ctcompare.utils
 * @className CtCpDbInfoUtils
 */
public class CtCpDbInfoUtils {

    /***
     * 获取数据库信息
     * @param cpSchemeId 对账方案ID
     * @return
     */
    public static CtCpDbInfo getDbInfo(String cpSchemeId) {
        // Non-runtime metadata is loaded; an unknown scheme id gives null.
        CtCpRuleMetadata ctCpRuleMetadata = CpRuleMetaServiceHelper.loadMeta(cpSchemeId,false);
        if (ctCpRuleMetadata == null) return null;
        // The route key comes from the metadata of the scheme's source entity, while both table
        // names come from the scheme config; if that entity type is missing, null is returned.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctCpRuleMetadata.getRuleElement().getsEntityKey());
        if (mainEntityType == null) return  null;
        CtCpDbInfo ctCpDbInfo = new CtCpDbInfo();
        ctCpDbInfo.setDbRouteKey(mainEntityType.getDBRouteKey());
        ctCpDbInfo.setBillTaskTbName(ctCpRuleMetadata.getRuleElement().getCtCpSchemaConfig().getBillCpTaskTb());
        ctCpDbInfo.setBillBatchTaskTbName(ctCpRuleMetadata.getRuleElement().getCtCpSchemaConfig().getCpTaskBatchTb());
        return ctCpDbInfo;
    }
}
