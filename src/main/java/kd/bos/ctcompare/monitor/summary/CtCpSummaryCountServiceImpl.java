/*
 * Counts, for one monitor scheme and a look-back window of days, the non-pushed detail lines and
 * exceptions of each tenant, summed over all check tasks, and returns the totals without saving
 * them. execute runs the steps in a fixed order: load the scheme's check-scheme ids, find
 * successful monitor runs since the cutoff, load the successful check tasks for those runs, group
 * the tasks by entity key, then query each entity's table and merge the per-tenant counts into
 * allEntityTaskTenantSummary. A step that finds nothing calls notDoNext, and every later step
 * starts with a doNext check, so an empty summary is returned.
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
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.monitor.command.AbstractCtCpCommand;
import kd.bos.ctcompare.monitor.monitorscheme.CtCpMonitorSchemeService;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.ctcompare.service.task.CtCpBillTaskService;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * <p>
 *     具体的统计某一租户下
 *     需要返回的对象为多个一方单据下核对任务中的 未下推明细数量 和 异常总数之和
 * </p>
 */
public class CtCpSummaryCountServiceImpl extends AbstractCtCpCommand implements ICtCpSummaryCountService {
    private static final Log log = LogFactory.getLog(CtCpSummaryCountServiceImpl.class);
    /**
     * 对应方案主键id
     */
    private Long monitorScheme;
    /**
     * 对应天数
     */
    private Integer days;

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
     */
    private CtCpBillTaskTenantSummary allEntityTaskTenantSummary = new CtCpBillTaskTenantSummary();

    /**
     * 根据实体key来分组
     */
    private Map<String,List<CtCpTask>> groupByEntityKeyMap = new HashMap<>(16);

    /**
     * 对应方案对应的主键Id集合
     */
    private List<String> ctCpSchemeIds;


    /**
     * days must not be null because getMonitorTask negates it. groupByEntityKeyMap and
     * allEntityTaskTenantSummary are never cleared, so running execute twice on one instance would
     * count the same tasks twice.
     */
    public CtCpSummaryCountServiceImpl(Long monitorScheme, Integer days) {
        this.monitorScheme = monitorScheme;
        this.days = days;
    }

    @Override
    public void getCpScheme() {
        // The scheme ids are a filter for querySuccessTask in getCpTask, so this step has to run
        // before that one; it has no doNext check of its own.
        this.ctCpSchemeIds = CtCpMonitorSchemeService.getCtCpSchemeIdsById(monitorScheme);
    }
    @Override
    public void getMonitorTask() {
        //往前推 days ，获取这些天内对应的定时调度监控插件的成功执行任务id
        this.monitorIds = CtCpMonitorTaskService.querySuccessIdsByCreateTime(monitorScheme,
                DateUtils.addDays(new Date(),-this.days));
        // When no monitor run falls in the window there is nothing to count, so the chain stops
        // here and the caller gets the empty summary.
        if (CollectionUtils.isEmpty(monitorIds)){
            this.notDoNext();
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
        // Successful monitor runs can still have no matching check task for these scheme ids;
        // grouping and summing are skipped in that case.
        if (CollectionUtils.isEmpty(ctCpTasks)){
            this.notDoNext();
        }
    }

    /**
     * 按单据类型分组
     */
    @Override
    public void groupCpTaskByEntityKey() {
        if (!this.doNext())return;
        // Grouping by source entity key gives one group per physical table, so doSummary makes one
        // query per entity; for example, tasks 1 and 2 on entity A and task 3 on B give {A:[1,2],
        // B:[3]}.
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
            // The entity metadata supplies the route key that picks the database, and
            // CtCpTableUtils maps the entity key to its check table; the two together point the
            // query at where that entity's rows live.
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
            //核对任务ids
            List<Long> taskIds = ctCpTaskList.stream().map(CtCpTask::getId).collect(Collectors.toList());
            //得到某一实体按照分租户的下推统计
            CtCpBillTaskTenantSummary oneEntityTenantSummary = CtCpBillTaskService.getBillTaskTenantSummary(taskIds,
                    mainEntityType.getDBRouteKey(),CtCpTableUtils.getCtCpTableName(entityKey));
            //按租户累加到所有实体的统计中
            for (Map.Entry<CtCpTanantInfo, CtCpBillTaskSummary> oneEntityInfoEntry : oneEntityTenantSummary.getTenantBillTaskSummaryMap().entrySet()) {
                Map<CtCpTanantInfo, CtCpBillTaskSummary> allEntityBillTaskSummaryMap = this.allEntityTaskTenantSummary.getTenantBillTaskSummaryMap();
                CtCpBillTaskSummary summary = oneEntityInfoEntry.getValue();
                // Per-tenant merge across entities: if tenant T has 3 non-pushed and 1 exception
                // for entity A and 2 and 4 for entity B, T ends with 5 and 5.
                if (allEntityBillTaskSummaryMap.containsKey(oneEntityInfoEntry.getKey())){
                    CtCpBillTaskSummary ctCpBillTaskSummary = allEntityBillTaskSummaryMap.get(oneEntityInfoEntry.getKey());
                    ctCpBillTaskSummary.setNoDownBillCount(ctCpBillTaskSummary.getNoDownBillCount()+summary.getNoDownBillCount());
                    ctCpBillTaskSummary.setExceptionCount(ctCpBillTaskSummary.getExceptionCount()+summary.getExceptionCount());
                }else {
                    // The summary object from the per-entity result goes into the total map
                    // itself, not a copy, so later entities add their counts into that same
                    // instance.
                    this.allEntityTaskTenantSummary.getTenantBillTaskSummaryMap().put(oneEntityInfoEntry.getKey(),summary);
                }
            }
        }
    }


    @Override
    public CtCpBillTaskTenantSummary execute() {
        //1.获取定时调度监控方案
        this.getCpScheme();
        //2.往前推 days ，获取这些天内对应的定时调度监控插件的成功执行任务id
        this.getMonitorTask();
        //3.根据条件获取核对任务
        this.getCpTask();
        //4.根据核对任务的某个字段分组
        this.groupCpTaskByEntityKey();
        //5.根据核对任务走对应物理表获取统计对象
        this.doSummary();
        // The map is empty when a step stopped the chain, and otherwise holds one summed entry for
        // each tenant seen in any entity.
        return this.allEntityTaskTenantSummary;
    }
}
