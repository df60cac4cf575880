/*
 * Writes the results of one comparison batch back to storage. doAction reads the report from the
 * shared result manager and loads the bill sub-tasks for this batch. In one new transaction it
 * updates each sub-task's status from its matching result, then updates the batch record's success
 * and failure counts. After that transaction, it checks whether every batch of the parent task has
 * finished. If so, it marks the task done and flags the result manager. Nothing is written when
 * there is no report or the report holds no results.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.report.CtCpReport;
import kd.bos.ctcompare.entity.report.CtCpRst;
import kd.bos.ctcompare.entity.task.CtCpBillBatchTask;
import kd.bos.ctcompare.entity.task.CtCpBillTask;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.enums.CtCpBillTaskStatus;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.ctcompare.enums.CtFailType;
import kd.bos.ctcompare.service.task.CtCpBillBatchTaskService;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpBillTaskService;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description: 回写对比结果
 */
public class CtCpUpRstAction extends AbstractCpBillTaskAction{

    private static final Log logger = LogFactory.getLog(CtCpUpRstAction.class);

    public CtCpUpRstAction(CtCpBillTaskContext context,CtCpBillTaskResultManage ctCpBillTaskResultManage) {
       super(context,ctCpBillTaskResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();

        // A missing report ends the action early, so no sub-task, batch count or task status is
        // touched for this batch.
        CtCpReport ctCpReport = ctCpBillTaskResultManage.getCtCpReport();
        if(ctCpReport == null){
            return;
        }

        // An empty result list also ends the action before any query, so the finish check below is
        // skipped too.
        List<CtCpRst> ctCpRsts = ctCpReport.getCtCpRsts();
        if(ctCpRsts == null || ctCpRsts.size() == 0){
            return;
        }

        //查询子任务
        List<CtCpBillTask> ctCpBillTasks = CtCpBillTaskService.queryBillTask(context.getBatchNo(),
                context.getTaskEntityType().getBillTaskEntityType().getDBRouteKey(),
                context.getTaskEntityType().getBillTaskEntityType().getAlias());

        //回写子任务和批次任务状态
        upBillTaskStatus(ctCpBillTasks,ctCpRsts);

        //判断并更新任务结束状态
        upFinshStatus();

    }

    /**
     * Sub-task and batch updates share one requiresNew transaction. If either throws, markRollback
     * discards both and the error is rethrown, so sub-task statuses are not kept without matching
     * batch counts.
     */
    private void upBillTaskStatus(List<CtCpBillTask> ctCpBillTasks,List<CtCpRst> ctCpRsts){
        int successCount = 0;
        try (TXHandle h = TX.requiresNew()){
            try {
                successCount = upBillTask(ctCpBillTasks,ctCpRsts,successCount);
                // Failures are derived, not counted by type: for example, 10 results with 7
                // successes give fail = 3.
                int fail = ctCpRsts.size() - successCount;
                upBillBatchTask(successCount,fail);
            }catch (Throwable e){
                h.markRollback();
                throw e;
            }
        }
    }

    //更新批次任务
    private void upBillBatchTask(int successCount,int fail) {
        List<CtCpBillBatchTask> ctCpBillBatchTasks = CtCpBillBatchTaskService.queryBillTask(context.getBatchNo(),
                context.getTaskEntityType().getBillBatchTaskEntityType().getDBRouteKey(),
                context.getTaskEntityType().getBillBatchTaskEntityType().getAlias());
        // Only the first batch record for this batch number is updated. An empty query result
        // makes get(0) throw inside the transaction, which rolls everything back.
        CtCpBillBatchTask ctCpBillBatchTask = ctCpBillBatchTasks.get(0);
        // The batch is set to S even when some results failed; the split shows only in the success
        // and failure numbers.
        ctCpBillBatchTask.setStatus(CtCpBillTaskStatus.S.name());
        ctCpBillBatchTask.setSuccessNum(successCount);
        ctCpBillBatchTask.setFailNum(fail);

        //如果对比时，提示下游单据过多。
        if(ctCpBillTaskResultManage.isLookDownBillOverMaxSize()){
            String desc = ResManager.loadKDString(
                    "一个批次源单到下游系统查询到的目标数据超过了最大限制1000行。",
                    "CtCpUpRstAction_0", "bos-ctcompare-mservice");
            ctCpBillBatchTask.setDesc_tag(desc);
        }

        CtCpBillBatchTaskService.updateBillBatchTask(ctCpBillBatchTasks,
                context.getTaskEntityType().getBillBatchTaskEntityType());
    }

    //更新子任务，返回成功数
    private int upBillTask( List<CtCpBillTask> ctCpBillTasks,List<CtCpRst> ctCpRsts,int successCount) {
        // Indexes sub-tasks by source bill id so each result can find its task. Collectors.toMap
        // throws IllegalStateException on a duplicate source id, which aborts and rolls back the
        // whole update.
        Map<Long,CtCpBillTask> ctCpBillTaskMap = ctCpBillTasks.stream()
                .collect(Collectors.toMap(CtCpBillTask::getsBillId, x -> x));
        for (CtCpRst ctCpRst:ctCpRsts){
            //比对成功
            if(ctCpRst.isSuccess()){
                // A success is counted even when no sub-task has this source id, so successCount
                // can exceed the number of tasks changed.
                successCount += 1;
                CtCpBillTask ctCpBillTask = ctCpBillTaskMap.get(ctCpRst.getsBillId());
                if(ctCpBillTask != null){
                    ctCpBillTask.setStatus(CtCpBillTaskStatus.S.name());
                    ctCpBillTask.settBillId(ctCpRst.gettBillId());
                    ctCpBillTask.settBillNo(ctCpRst.gettBillNo());
                }

            //比对失败
            }else{
                //没找到下游单据
                if(ctCpRst.getCtFailType().getValue().equals(CtFailType.NODOWNBILL.getValue())){
                    CtCpBillTask ctCpBillTask = ctCpBillTaskMap.get(ctCpRst.getsBillId());
                    if(ctCpBillTask != null){
                        ctCpBillTask.setStatus(CtCpBillTaskStatus.N.name());
                    }

                //比对失败- 字段对比失败
                }else if(ctCpRst.getCtFailType().getValue().equals(CtFailType.FIELDCP.getValue())){

                    CtCpBillTask ctCpBillTask = ctCpBillTaskMap.get(ctCpRst.getsBillId());
                    if(ctCpBillTask != null){
                        ctCpBillTask.setStatus(CtCpBillTaskStatus.F.name());
                        ctCpBillTask.settBillId(ctCpRst.gettBillId());
                        ctCpBillTask.settBillNo(ctCpRst.gettBillNo());
                        ctCpBillTask.setCprst_tag(SerializationUtils.toJsonString(ctCpRst.getCtCpBillTaskRst()));
                    }

                //比对失败 - 超过最大数量
                }else if(ctCpRst.getCtFailType().getValue().equals(CtFailType.OVERMAXSIZE.getValue())){
                    CtCpBillTask ctCpBillTask = ctCpBillTaskMap.get(ctCpRst.getsBillId());
                    if(ctCpBillTask != null){
                        ctCpBillTask.setStatus(CtCpBillTaskStatus.F.name());
                        ctCpBillTask.settBillId(ctCpRst.gettBillId());
                        ctCpBillTask.settBillNo(ctCpRst.gettBillNo());
                    }
                //一个源单，对比出多个目标
                }else if(ctCpRst.getCtFailType().getValue().equals(CtFailType.HASMORETHANONETBILL.getValue())){
                    CtCpBillTask ctCpBillTask = ctCpBillTaskMap.get(ctCpRst.getsBillId());
                    if(ctCpBillTask != null){
                        ctCpBillTask.setStatus(CtCpBillTaskStatus.F.name());
                        ctCpBillTask.settBillId(ctCpRst.gettBillId());
                        ctCpBillTask.settBillNo(ctCpRst.gettBillNo());
                        String desc = ResManager.loadKDString(
                                "一个源单匹配到了多个目标单据。",
                                "CtCpUpRstAction_1", "bos-ctcompare-mservice");
                        ctCpBillTask.setDesc_tag(desc);
                    }

                }else{
                    CtCpBillTask ctCpBillTask = ctCpBillTaskMap.get(ctCpRst.getsBillId());
                    if(ctCpBillTask != null){
                        ctCpBillTask.setStatus(CtCpBillTaskStatus.F.name());
                        ctCpBillTask.settBillId(ctCpRst.gettBillId());
                        ctCpBillTask.settBillNo(ctCpRst.gettBillNo());
                        ctCpBillTask.setCprst_tag(SerializationUtils.toJsonString(ctCpRst.getCtCpBillTaskRst()));
                    }
                }
            }
        }
        //更新子任务
        CtCpBillTaskService.updateBillTask(ctCpBillTasks,
                context.getTaskEntityType().getBillTaskEntityType());
        return successCount;
    }

    //更新对比结束
    private void upFinshStatus(){
        boolean isFinsh = CtCpBillBatchTaskService.isAllFinsh(context.getTaskId(),
                context.getTaskEntityType().getBillBatchTaskEntityType().getDBRouteKey(),
                context.getTaskEntityType().getBillBatchTaskEntityType().getAlias());
        if(isFinsh){
            CtCpTask ctCpTask = new CtCpTask();
            ctCpTask.setId(context.getTaskId());
            ctCpTask.setStatus(CtCpTaskStatus.S.name());
            ctCpTask.setUpdatetime(new Date());

            List<CtCpTask> ctCpTasks = new ArrayList<>();
            ctCpTasks.add(ctCpTask);
            CtCpTaskService.updateTask(ctCpTasks);
            ctCpBillTaskResultManage.setTaskFinish(true);
        }
    }

}
