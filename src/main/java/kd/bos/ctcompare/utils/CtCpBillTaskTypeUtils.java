/*
 * Builds entity types for bill task rows and batch task rows that point at a table and database
 * route chosen by the caller, so one entity definition can serve the separate task tables of each
 * scheme.
 */
package kd.bos.ctcompare.utils;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;

/**
 * @package kd.bos.ctcompare.utils
 * @className CtCpBillTaskTypeUtils
 */
public class CtCpBillTaskTypeUtils {


    /***
     * 单据任务差异账务库操作 task
     * @param routeKey 数据库标识
     * @param tableName 表名
     * @return
     */
    public static BillEntityType getBillTaskEntityType(String routeKey, String tableName) {
        // Alias and route key are set on the instance that getDataEntityTypeNoCache returns, so
        // the returned type works on tableName in the routeKey database.
        BillEntityType billTaskEntityType = (BillEntityType) EntityMetadataCache.getDataEntityTypeNoCache("bos_ctcompare_billtask");
        billTaskEntityType.setAlias(tableName);
        billTaskEntityType.setDBRouteKey(routeKey);
        return billTaskEntityType;
    }

    /***
     * 单据批次任务差异账务库操作
     * @param routeKey 数据库标识
     * @param tableName 表名
     * @return
     */
    public static BillEntityType getBillBatchTaskEntityType(String routeKey, String tableName) {
        // Follows the same steps as getBillTaskEntityType, but for the batch task entity.
        BillEntityType billTaskBatchEntityType = (BillEntityType) EntityMetadataCache.getDataEntityTypeNoCache("bos_ctcompare_bt_batch");
        billTaskBatchEntityType.setAlias(tableName);
        billTaskBatchEntityType.setDBRouteKey(routeKey);
        return billTaskBatchEntityType;
    }
}
