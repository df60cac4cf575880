/*
 * Builds monitoring summaries for a monitor scheme: per-tenant monitor results, a real-time count
 * summary, and per-task bill summaries as either an object or a DataSet. Both bill paths follow
 * the same pipeline. They find monitor tasks created within the last n days and expand them to
 * their compare sub-tasks. They keep only sub-tasks whose compare scheme belongs to the monitor
 * scheme and whose source entity, target tenant and target account match the arguments. They then
 * summarise those task IDs against the entity's compare table on its DB route. Every empty stage
 * short-circuits to an empty result rather than null.
 */
package kd.bos.ctcompare.monitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.ctcompare.cptable.CtCpTableUtils;
import kd.bos.ctcompare.entity.CtCpTanantInfo;
import kd.bos.ctcompare.entity.monitor.CtCpBillSummaryArgs;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskSummary;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskTenantSummary;
import kd.bos.ctcompare.entity.monitor.CtCpBillTenantSummaryArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorResult;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.monitor.monitorscheme.CtCpMonitorSchemeService;
import kd.bos.ctcompare.monitor.result.MonitorResultService;
import kd.bos.ctcompare.monitor.summary.CtCpSummaryCountServiceImpl;
import kd.bos.ctcompare.monitor.summary.ICtCpSummaryCountService;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.ctcompare.service.task.CtCpBillTaskService;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

import org.apache.commons.lang.time.DateUtils;

/**
 * @description 监控数据汇总服务帮助类
 *
 */
public class CtCpSummaryServiceHelper {

    private static Log log = LogFactory.getLog(CtCpSummaryServiceHelper.class);

    /**
     * 查询业务单据-租户开通情况
     *
     * @param ctCpBillTenantSummaryArgs 参数
     * @return 属于监控方案中比对方案目标租户的监控结果
     */
    public static List<CtCpMonitorResult> getBillTenantSummary(CtCpBillTenantSummaryArgs ctCpBillTenantSummaryArgs) {

        // This list is returned on every path, even when the monitor scheme has no compare
        // schemes, so this method never returns null.
        List<CtCpMonitorResult> finalCtCpMonitorResults = new ArrayList<>(16);
        // 查询监控结果
        List<CtCpMonitorResult> ctCpMonitorResults =
            MonitorResultService.queryMonitorResult(ctCpBillTenantSummaryArgs);

        // 取出监控方案中的比对方案
        List<String> schemeIds =
            CtCpMonitorSchemeService.getCtCpSchemeIdsById(ctCpBillTenantSummaryArgs.getMonitorSchemeId());
        // The monitor results have already been queried at this point, but without compare schemes
        // there are no target tenants, so all of them are dropped.
        if (CollectionUtils.isEmpty(schemeIds)) {
            return finalCtCpMonitorResults;
        }
        // 管控方案里面数据
        List<CtCpTanantInfo> ctCpTanantInfos = CpRuleMetaServiceHelper.getTargetTenantInfos(schemeIds);
        for (CtCpMonitorResult ctCpMonitorResult : ctCpMonitorResults) {
            // Builds a key from the result's tenant and account so that List.contains, which
            // compares using CtCpTanantInfo.equals, can test membership among the target tenants;
            // each check scans the whole target list.
            CtCpTanantInfo ctCpTanantInfo =
                new CtCpTanantInfo(ctCpMonitorResult.getTenantId(), ctCpMonitorResult.getAccountId());
            if (ctCpTanantInfos.contains(ctCpTanantInfo)) {
                finalCtCpMonitorResults.add(ctCpMonitorResult);
            }
        }
        return finalCtCpMonitorResults;
    }

    /**
     * 实时查询监控方案每一个比对方案近n天所有对账成功任务汇总的数据
     *
     * @param ctCpBillTenantSummaryArgs 参数
     * @return 汇总数据
     */
    public static CtCpBillTaskTenantSummary getBillTenantSummaryRealTime(
        CtCpBillTenantSummaryArgs ctCpBillTenantSummaryArgs) {
        // Counting is delegated entirely to the service, which is built on each call from the
        // scheme ID and the day span, so no state is kept between calls.
        ICtCpSummaryCountService iCtCpSummaryCountService = new CtCpSummaryCountServiceImpl(
            ctCpBillTenantSummaryArgs.getMonitorSchemeId(), ctCpBillTenantSummaryArgs.getDays());
        return iCtCpSummaryCountService.execute();
    }

    /**
     * 返回每一个任务的单据汇总信息
     *
     * @param ctCpBillSummaryArgs 参数
     * @return 汇总信息
     */
    public static CtCpBillTaskSummary getBillSummary(CtCpBillSummaryArgs ctCpBillSummaryArgs) {

        // 1.根据createTime 查询出所有监控基础方案近n天主任务id
        List<Long> monitorTaskIds = CtCpMonitorTaskService.querySuccessIdsByCreateTime(
            ctCpBillSummaryArgs.getMonitorSchemeId(), DateUtils.addDays(new Date(), -ctCpBillSummaryArgs.getDays()));
        // The cutoff is now minus days, so days = 7 on the 10th gives the 3rd at the same clock
        // time; if no task IDs are found there is nothing to summarise, and an empty summary
        // object is returned.
        if (CollectionUtils.isEmpty(monitorTaskIds)) {
            return new CtCpBillTaskSummary();
        }

        // 2. 根据主任务Id 查询子任务
        List<CtCpTask> ctCpTasks = CtCpTaskService.queryTaskByMonitorIds(monitorTaskIds);
        if (CollectionUtils.isEmpty(ctCpTasks)) {
            return new CtCpBillTaskSummary();
        }

        // 根据租户号、账号、实体code 进行过滤
        // 根据管控方案中的比对方案进行对比
        List<String> schemeIds =
            CtCpMonitorSchemeService.getCtCpSchemeIdsById(ctCpBillSummaryArgs.getMonitorSchemeId());
        // Scheme IDs are fetched only after tasks are known to exist; without them the filter
        // below would keep nothing.
        if (CollectionUtils.isEmpty(schemeIds)) {
            return new CtCpBillTaskSummary();
        }

        // All four conditions must hold, so a sub-task is dropped if its compare scheme belongs to
        // another monitor scheme or it is for another entity, tenant or account, even though it
        // hangs under the same monitor tasks.
        List<CtCpTask> ctCpTasksByTenant = ctCpTasks.stream()
            .filter(cpTask -> schemeIds.contains(cpTask.getCpSchemeId())
                && cpTask.getsEntityKey().equals(ctCpBillSummaryArgs.getEntityKey())
                && cpTask.gettTenantId().equals(ctCpBillSummaryArgs.gettTenantId())
                && cpTask.gettAccountId().equals(ctCpBillSummaryArgs.gettAccountId()))
            .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(ctCpTasksByTenant)) {
            return new CtCpBillTaskSummary();
        }

        // 3. 查询多个任务的多个单据的汇总信息
        List<Long> taskIds = ctCpTasksByTenant.stream().map(CtCpTask::getId).collect(Collectors.toList());

        // The entity key selects the metadata, which supplies both the DB route that the summary
        // query runs on and the compare table name derived from it.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ctCpBillSummaryArgs.getEntityKey());
        return CtCpBillTaskService.getBillTaskSummary(taskIds, mainEntityType.getDBRouteKey(),
            CtCpTableUtils.getCtCpTableName(mainEntityType));
    }

    /**
     * 返回每一个任务的单据汇总信息
     *
     * @param ctCpBillSummaryArgs 参数
     * @return 汇总数据集
     */
    @Deprecated
    public static DataSet getBillSummaryDataSet(CtCpBillSummaryArgs ctCpBillSummaryArgs) {

        String entityKey = ctCpBillSummaryArgs.getEntityKey();
        Long monitorSchemeId = ctCpBillSummaryArgs.getMonitorSchemeId();
        String tTenantId = ctCpBillSummaryArgs.gettTenantId();
        String accountId = ctCpBillSummaryArgs.gettAccountId();

        // Guards the raw arguments before any service call: a missing entity, tenant or account,
        // or a monitor scheme ID of 0, yields an empty DataSet at once.
        if (StringUtils.isEmpty(entityKey) || monitorSchemeId == 0 || StringUtils.isEmpty(tTenantId)
            || StringUtils.isEmpty(accountId)) {
            return createEmptyDataSet();
        }

        // 管控方案中的比对方案
        List<String> schemeIds =
            CtCpMonitorSchemeService.getCtCpSchemeIdsById(ctCpBillSummaryArgs.getMonitorSchemeId());
        // Unlike getBillSummary, scheme IDs are checked before any task query, so a scheme without
        // compare schemes skips the task queries entirely.
        if (CollectionUtils.isEmpty(schemeIds)) {
            return createEmptyDataSet();
        }

        // 1.根据createTime 查询出所有监控基础方案近n天主任务id
        List<Long> monitorTaskIds = CtCpMonitorTaskService.querySuccessIdsByCreateTime(monitorSchemeId,
            DateUtils.addDays(new Date(), -ctCpBillSummaryArgs.getDays()));
        if (CollectionUtils.isEmpty(monitorTaskIds)) {
            log.info("showReport monitorTaskIds is null.");
            return createEmptyDataSet();
        }

        // 2. 根据主任务Id 查询子任务
        List<CtCpTask> ctCpTasks = CtCpTaskService.queryTaskByMonitorIds(monitorTaskIds);
        // 查询时间范围内没有任务
        if (CollectionUtils.isEmpty(ctCpTasks)) {
            log.info("showReport ctCpTasks is null.");
            return createEmptyDataSet();
        }

        List<CtCpTask> ctCpTasksByTenant = ctCpTasks.stream()
            .filter(cpTask -> schemeIds.contains(cpTask.getCpSchemeId())
                && cpTask.getsEntityKey().equals(entityKey) && cpTask.gettTenantId().equals(tTenantId)
                && cpTask.gettAccountId().equals(accountId))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(ctCpTasksByTenant)) {
            log.info("showReport ctCpTasksByTenant is null.");
            return createEmptyDataSet();
        }

        // 3. 查询多个任务的多个单据的汇总信息
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        List<Long> taskIds = ctCpTasksByTenant.stream().map(CtCpTask::getId).collect(Collectors.toList());

        // Unlike getBillSummary, the arguments object is also forwarded, alongside the same task
        // IDs, route key and table name.
        return CtCpBillTaskService.getBillTaskSummaryDataSet(taskIds, mainEntityType.getDBRouteKey(),
            CtCpTableUtils.getCtCpTableName(mainEntityType), ctCpBillSummaryArgs);
    }

    /**
     * Builds a DataSet with no columns and no rows, so every early exit of getBillSummaryDataSet
     * returns a usable empty DataSet rather than null.
     */
    private static DataSet createEmptyDataSet() {
        RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[] {}, new DataType[] {});
        return Algo.create("algo-countByTaskIds").createDataSet(new Input[] {new CollectionInput(rowMeta, new ArrayList<>())});
    }
}
