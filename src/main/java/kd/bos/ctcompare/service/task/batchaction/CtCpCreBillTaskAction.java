/*
 * Turns one batch of source records into sub-task rows plus one batch row, inside a
 * TX.requiresNew() handle. doAction builds a CtCpBillTask per DynamicObject in the context and
 * saves them under the bill-task entity type. It then saves a single CtCpBillBatchTask keyed by
 * the batch number, and finally records that number in the shared result manager.
 */
package kd.bos.ctcompare.service.task.batchaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.context.CtCpTaskBatchContext;
import kd.bos.ctcompare.entity.task.CtCpBillBatchTask;
import kd.bos.ctcompare.entity.task.CtCpBillTask;
import kd.bos.ctcompare.enums.CtCpBillTaskStatus;
import kd.bos.ctcompare.service.task.CtCpBatchResultManage;
import kd.bos.ctcompare.service.task.CtCpBillBatchTaskService;
import kd.bos.ctcompare.service.task.CtCpBillTaskService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;

public class CtCpCreBillTaskAction extends AbstractCpBatchTaskAction {
    public CtCpCreBillTaskAction(CtCpTaskBatchContext context, CtCpBatchResultManage ctCpBatchResultManage) {
        super(context, ctCpBatchResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        try (TXHandle h = TX.requiresNew()) {
            try {
                Long batchNo = context.getBatchNo();
                //创建子任务
                List<CtCpBillTask> ctCpBillTasks = buildCpBillTasks(context, context.getDynamicObjects(), batchNo);
                CtCpBillTaskService.addCpBillTasks(context.getTaskEntityType().getBillTaskEntityType(), ctCpBillTasks);
                //子任务批次表保存
                CtCpBillBatchTaskService.addCpBillBatchTasks(buildCpBillBatchTask(context, context.getDynamicObjects(), batchNo), context.getTaskEntityType().getBillBatchTaskEntityType());
                // Reached only after both saves succeed, so the result manager lists only batches
                // whose rows were written.
                ctCpBatchResultManage.getBatchNos().add(batchNo);
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
    }

    //构建子任务批次
    private CtCpBillBatchTask buildCpBillBatchTask(CtCpTaskBatchContext ctCpTaskContext, List<DynamicObject> dynamicObjects, Long batchNo) {
        CtCpBillBatchTask ctCpBillBatchTask = new CtCpBillBatchTask();
        // The batch row's id is the batch number itself, and every sub-task built for the batch
        // carries the same number.
        ctCpBillBatchTask.setId(batchNo);
        ctCpBillBatchTask.setCpTaskId(ctCpTaskContext.getTaskId());
        ctCpBillBatchTask.setStatus(CtCpBillTaskStatus.A.name());
        ctCpBillBatchTask.setOpUser(RequestContext.get().getCurrUserId());
        ctCpBillBatchTask.setCreateTime(new Date());
        ctCpBillBatchTask.setUpdateTime(new Date());
        // Equals the number of sub-tasks built; an empty list gives 0 and no sub-task rows.
        ctCpBillBatchTask.setTotalNum(dynamicObjects.size());
        return ctCpBillBatchTask;
    }

    //构建子任务
    private List<CtCpBillTask> buildCpBillTasks(CtCpTaskBatchContext ctCpTaskContext, List<DynamicObject> dynamicObjects, Long batchNo) {
        List<CtCpBillTask> ctCpBillTasks = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            CtCpBillTask ctCpBillTask = new CtCpBillTask();
            ctCpBillTask.setBatchNo(batchNo);
            ctCpBillTask.setCpSchemeId(ctCpTaskContext.getCtCpRuleElement().getId());
            ctCpBillTask.setCpTaskId(ctCpTaskContext.getTaskId());
            // Source keys must be Long, or the cast throws and the transaction rolls back.
            ctCpBillTask.setsBillId((Long)dynamicObject.getPkValue());
            // The source main type must be a BillEntityType. When its bill-number field name is
            // blank, the sub-task gets no bill number.
            String billNoKey=((BillEntityType)ctCpTaskContext.getSourceMainType()).getBillNo();
            if(StringUtils.isNotBlank(billNoKey)){
                ctCpBillTask.setsBillNo(dynamicObject.getString(billNoKey));
            }
            ctCpBillTask.setSentityKey(ctCpTaskContext.getSourceMainType().getName());
            ctCpBillTask.settTenantId(ctCpTaskContext.gettTenantId());
            ctCpBillTask.settAccountId(ctCpTaskContext.gettAccountId());
            ctCpBillTask.setTentityKey(ctCpTaskContext.gettEntityKey());
            ctCpBillTask.setStatus(CtCpBillTaskStatus.A.name());
            ctCpBillTask.setOpUser(RequestContext.get().getCurrUserId());
            ctCpBillTask.setCreateTime(new Date());
            ctCpBillTask.setUpdateTime(new Date());
            ctCpBillTask.setCpSchemeVer(ctCpTaskContext.getCtCpRuleElement().getCurrentVerId());
            ctCpBillTasks.add(ctCpBillTask);
        }

        return ctCpBillTasks;
    }
}
