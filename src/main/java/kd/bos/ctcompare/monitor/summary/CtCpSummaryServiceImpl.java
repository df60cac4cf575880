/*
 * Works out and saves, for one monitor scheme and one look-back window, each tenant's non-pushed
 * detail count and exception count, summed over every entity's check tasks. execute first loads
 * the scheme ids and the results already stored for this scheme and window. It then finds
 * successful monitor runs since the cutoff and their successful check tasks, groups the tasks by
 * entity key, and merges the per-tenant counts from each entity's table into
 * allEntityTaskTenantSummary. resultWriteDb always runs last: stored tenants missing from this run
 * are written with zero counts, and every tenant that was summed is written with its totals.
 */
package kd.bos.ctcompare.monitor.summary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ctcompare.cptable.CtCpTableUtils;
import kd.bos.ctcompare.entity.CtCpTanantInfo;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskSummary;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskTenantSummary;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorResult;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.monitor.command.AbstractCtCpCommand;
import kd.bos.ctcompare.monitor.command.ICtCpCommand;
import kd.bos.ctcompare.monitor.monitorscheme.CtCpMonitorSchemeService;
import kd.bos.ctcompare.monitor.result.MonitorResultService;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.ctcompare.service.task.CtCpBillTaskService;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.utils.CtTenantUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * <p>
 *     具体的统计某一租户下
 *     需要返回的对象为多个一方单据下核对任务中的 未下推明细数量 和 异常总数之和
 * </p>
 */
public class CtCpSummaryServiceImpl extends AbstractCtCpCommand implements ICtCpSummaryService,ICtCpCommand {
    private static final Log log = LogFactory.getLog(CtCpSummaryServiceImpl.class);
    /**
     * 对应方案主键id
     */
    private Long monitorScheme;
    /**
     * 对应天数
     */
    private Integer days;
    /**
     * 定时任务实例id
     */
    private Long monitorTaskId;

    /**
     * 根据 monitorScheme 、 days 能够得到的任务
     */
    private List<Long> monitorIds;
    /**
     * 通过monitorIds 能够得到的核对任务
     */
    private List<CtCpTask> ctCpTasks;

    /**
     * 记录租户对应的所有实体对应的核对任务下推统计情况
     * 最后用该对象初始化result对象，并持久化
     */
    private CtCpBillTaskTenantSummary allEntityTaskTenantSummary = new CtCpBillTaskTenantSummary();

    /**
     * 根据实体key来分组
     */
    private Map<String,List<CtCpTask>> groupByEntityKeyMap = new HashMap<>(16);

    /**
     * 已经存在的监控结果数据
     */
    private Map<CtCpTanantInfo,CtCpBillTaskSummary> isExistTenantSummaryMap = new HashMap<>(16);

    /**
     * 对应方案对应的主键Id集合
     */
    private List<String> ctCpSchemeIds;



    /**
     * days must not be null because getMonitorTask negates it; the accumulating maps are never
     * cleared, so use one instance for one execute.
     */
    public  CtCpSummaryServiceImpl (Long monitorScheme,Integer days,Long monitorTaskId){
        this.monitorScheme = monitorScheme;
        this.days = days;
        this.monitorTaskId = monitorTaskId;
    }


    @Override
    public void getCpScheme() {
        // Needed by getCpTask as a filter, so it must run before that step; it has no doNext
        // check.
        this.ctCpSchemeIds = CtCpMonitorSchemeService.getCtCpSchemeIdsById(monitorScheme);
    }

    @Override
    public void getExistSummaryRst() {
        // Results already stored for this scheme and days, keyed by tenant; resultWriteDb compares
        // them with this run to find tenants that no longer have any counts.
        Map<CtCpTanantInfo, CtCpBillTaskSummary> ctCpBillTaskSummaryMap =
                MonitorResultService.queryMonitorResult(this.monitorScheme, this.days);
        // The empty map from the field initializer is kept when the query returns nothing, so the
        // later loops in resetExistTenantSummaryCounts and resultWriteDb always have a map to
        // iterate.
        if (MapUtils.isNotEmpty(ctCpBillTaskSummaryMap)){
            this.isExistTenantSummaryMap = ctCpBillTaskSummaryMap;
        }
    }

    @Override
    public void getMonitorTask() {
        //往前推 days ，获取这些天内对应的定时调度监控插件的成功执行任务id
        this.monitorIds = CtCpMonitorTaskService.querySuccessIdsByCreateTime(monitorScheme,
                DateUtils.addDays(new Date(),-this.days));
        // The loaded counts are zeroed before the chain stops; resultWriteDb still runs because it
        // has no doNext check, and with nothing summed it writes zeros for every stored tenant.
        if (CollectionUtils.isEmpty(monitorIds)){
            this.resetExistTenantSummaryCounts();
            this.notDoNext();
        }
    }

    /**
     * Sets both counts to 0 on every loaded summary object in memory; an empty map is left as it
     * is.
     */
    private void resetExistTenantSummaryCounts(){
        if (MapUtils.isNotEmpty(this.isExistTenantSummaryMap)){
            for (CtCpBillTaskSummary ctCpBillTaskSummary : isExistTenantSummaryMap.values()) {
                ctCpBillTaskSummary.setNoDownBillCount(0);
                ctCpBillTaskSummary.setExceptionCount(0);
            }
        }
    }

    /**
     * 把满足条件的核对任务都抽出来
     */
    @Override
    public void getCpTask() {
        if (!this.doNext())return;
        // 获取核对任务
        this.ctCpTasks = CtCpTaskService.querySuccessTask(this.monitorIds,this.ctCpSchemeIds);
        // Monitor runs with no matching check task are treated like no runs at all: counts are
        // zeroed and the chain stops.
        if (CollectionUtils.isEmpty(ctCpTasks)){
            this.resetExistTenantSummaryCounts();
            this.notDoNext();
        }
    }

    /**
     * 按单据类型分组
     */
    @Override
    public void groupCpTaskByEntityKey() {
        if (!this.doNext())return;
        // One group per source entity key, so each group matches one physical table; tasks 1 and 2
        // on A and task 3 on B give {A:[1,2], B:[3]}.
        for (CtCpTask ctCpTask : ctCpTasks) {
            String entityKey = ctCpTask.getsEntityKey();
            if (this.groupByEntityKeyMap.containsKey(entityKey)){
                this.groupByEntityKeyMap.get(entityKey).add(ctCpTask);
            }else {
                List<CtCpTask> ctCpTaskList = new ArrayList<>(16);
                ctCpTaskList.add(ctCpTask);
                this.groupByEntityKeyMap.put(entityKey,ctCpTaskList);
            }
        }
    }

    /**
     * 根据实体key 去走对应物理表，获取分租户、任务的下推统计结果集
     */
    @Override
    public void doSummary() {
        if (!this.doNext())return;
        //分实体完成数据统计
        for (Map.Entry<String, List<CtCpTask>> entry : this.groupByEntityKeyMap.entrySet()) {
            String entityKey = entry.getKey();
            //得到某个实体所有相关联的核对任务集合
            List<CtCpTask> ctCpTaskList = entry.getValue();
            if (CollectionUtils.isEmpty(ctCpTaskList)){
                continue;
            }
            // The route key picks the database and CtCpTableUtils gives the check table name for
            // the entity, so each group is counted where its rows are stored.
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
            //核对任务ids
            List<Long> taskIds = ctCpTaskList.stream().map(CtCpTask::getId).collect(Collectors.toList());
            //得到某一实体按照分租户的下推统计
            CtCpBillTaskTenantSummary oneEntityTenantSummary = CtCpBillTaskService.getBillTaskTenantSummary(taskIds,
                    mainEntityType.getDBRouteKey(), CtCpTableUtils.getCtCpTableName(entityKey));
            //按租户累加到所有实体的统计中
            for (Map.Entry<CtCpTanantInfo, CtCpBillTaskSummary> oneEntityInfoEntry : oneEntityTenantSummary.getTenantBillTaskSummaryMap().entrySet()) {
                Map<CtCpTanantInfo, CtCpBillTaskSummary> allEntityBillTaskSummaryMap = this.allEntityTaskTenantSummary.getTenantBillTaskSummaryMap();
                CtCpBillTaskSummary summary = oneEntityInfoEntry.getValue();
                // Sums a tenant's counts across entities: 3 and 1 from A plus 2 and 4 from B give
                // 5 and 5.
                if (allEntityBillTaskSummaryMap.containsKey(oneEntityInfoEntry.getKey())){
                    CtCpBillTaskSummary ctCpBillTaskSummary = allEntityBillTaskSummaryMap.get(oneEntityInfoEntry.getKey());
                    ctCpBillTaskSummary.setNoDownBillCount(ctCpBillTaskSummary.getNoDownBillCount()+summary.getNoDownBillCount());
                    ctCpBillTaskSummary.setExceptionCount(ctCpBillTaskSummary.getExceptionCount()+summary.getExceptionCount());
                }else {
                    // The object from the per-entity result is stored as it is, and later entities
                    // add their counts into that same instance.
                    this.allEntityTaskTenantSummary.getTenantBillTaskSummaryMap().put(oneEntityInfoEntry.getKey(),summary);
                }
            }
        }
    }

    /**
     * There is no doNext check here, so this step runs even when an earlier step found nothing,
     * and stored tenants are then zeroed.
     */
    @Override
    public void resultWriteDb() {
        //已有结果中本次未统计到的租户，计数清零
        for (Map.Entry<CtCpTanantInfo, CtCpBillTaskSummary> entry : this.isExistTenantSummaryMap.entrySet()) {
            // A tenant that is stored but absent from this run gets a zero row: stored T1 and T2
            // with only T1 found now (4 and 2) write T2 as 0 and 0 and T1 as 4 and 2.
            if (!this.allEntityTaskTenantSummary.getTenantBillTaskSummaryMap().containsKey(entry.getKey())){
                CtCpTanantInfo ctCpTanantInfo = entry.getKey();
                CtCpMonitorResult ctCpMonitorResult = new CtCpMonitorResult();
                ctCpMonitorResult.setMonitorScheme(this.monitorScheme);
                ctCpMonitorResult.setTenantId(ctCpTanantInfo.getTenantId());
                ctCpMonitorResult.setAccountId(ctCpTanantInfo.getAccountId());
                ctCpMonitorResult.setDays(this.days);
                ctCpMonitorResult.setNoDownBillCount(0);
                ctCpMonitorResult.setExceptionCount(0);
                MonitorResultService.addOrUpdate(ctCpMonitorResult);
            }
        }
        // Each tenant summed in this run is written with its totals through addOrUpdate, once per
        // tenant.
        for (Map.Entry<CtCpTanantInfo, CtCpBillTaskSummary> entry : this.allEntityTaskTenantSummary.getTenantBillTaskSummaryMap().entrySet()) {
            CtCpTanantInfo ctCpTanantInfo = entry.getKey();
            CtCpBillTaskSummary summary = entry.getValue();
            CtCpMonitorResult ctCpMonitorResult = new CtCpMonitorResult();
            ctCpMonitorResult.setMonitorScheme(this.monitorScheme);
            ctCpMonitorResult.setTenantId(ctCpTanantInfo.getTenantId());
            ctCpMonitorResult.setAccountId(ctCpTanantInfo.getAccountId());
            ctCpMonitorResult.setDays(this.days);
            ctCpMonitorResult.setNoDownBillCount(summary.getNoDownBillCount());
            ctCpMonitorResult.setExceptionCount(summary.getExceptionCount());
            // The tenant record is looked up only for rows that have counts; if it is not found
            // the tenant reference stays unset and the row is still written.
            DynamicObject dynamicObject = CtTenantUtil.getTenantInfoById(ctCpTanantInfo.getTenantId(), ctCpTanantInfo.getAccountId());
            if (dynamicObject !=null){
                ctCpMonitorResult.setTenant((Long) dynamicObject.getPkValue());
            }
            MonitorResultService.addOrUpdate(ctCpMonitorResult);
        }

    }


    /**
     * getExistSummaryRst has to come before getMonitorTask and getCpTask, because those zero the
     * loaded map, and resultWriteDb reads it.
     */
    @Override
    public void execute() {
        //1.获取定时调度监控方案
        this.getCpScheme();
        //2.去数据库查询已经汇总好的情况
        this.getExistSummaryRst();
        //3.往前推 days ，获取这些天内对应的定时调度监控插件的成功执行任务id
        this.getMonitorTask();
        //4.根据条件获取核对任务
        this.getCpTask();
        //5.根据核对任务的某个字段分组
        this.groupCpTaskByEntityKey();
        //6.根据核对任务走对应物理表获取统计对象
        this.doSummary();
        //7.落表
        this.resultWriteDb();
    }
}
