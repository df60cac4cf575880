/*
 * Claims a bill batch for processing under a distributed lock keyed by tenant, account, task id
 * and batch number. It reads the batch record and, unless the batch has already left status A,
 * writes status B with the current time. If the lock is busy or the batch is past A, it sets the
 * shared skip flag so the later steps do nothing. This keeps two workers from comparing the same
 * batch.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.task.CtCpBillBatchTask;
import kd.bos.ctcompare.enums.CtCpBillBatchTaskStatus;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.ctcompare.service.task.CtCpBillBatchTaskService;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.dlock.DLock;

import org.apache.commons.collections.CollectionUtils;

public class CtCpUpBillBatchTaskStatusAction extends AbstractCpBillTaskAction {

    public CtCpUpBillBatchTaskStatusAction(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        super(context, ctCpBillTaskResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        //先锁住
        String uniqueTaskKey = getUniqueTaskKey();

        DLock lock = null;
        try {
            lock = DLock.create(uniqueTaskKey);
            boolean isLock = lock.tryLock();
            //获取不到锁跳过后面执行
            if (!isLock) {
                ctCpBillTaskResultManage.setSkipNextAction(true);
                return;
            }
            //查询最新的批次信息
            List<CtCpBillBatchTask> queryBillBatchTask = CtCpBillBatchTaskService
                    .queryBillTask(getContext().getBatchNo(),
                            context.getTaskEntityType().getBillBatchTaskEntityType().getDBRouteKey(),
                            context.getTaskEntityType().getBillBatchTaskEntityType().getAlias());
            //不是初始化状态就直接返回不再处理
            if (CollectionUtils.isNotEmpty(queryBillBatchTask) 
                && !CtCpBillBatchTaskStatus.A.name().equals(queryBillBatchTask.get(0).getStatus())) {
                //跳过后面业务
                ctCpBillTaskResultManage.setSkipNextAction(true);
                return;
            }
            //更新比对中状态
            CtCpBillBatchTask ctCpBillBatchTask = new CtCpBillBatchTask();
            // The update object carries only status, id and update time, with the batch number
            // used as the record id.
            ctCpBillBatchTask.setStatus(CtCpTaskStatus.B.name());
            ctCpBillBatchTask.setId(getContext().getBatchNo());
            ctCpBillBatchTask.setUpdateTime(new Date());
            CtCpBillBatchTaskService.updateBillBatchTask(ctCpBillBatchTask,
                    context.getTaskEntityType().getBillBatchTaskEntityType());
        } catch (Exception exception) {
            throw exception;
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }

    }

    // 获取分布式锁key
    private String getUniqueTaskKey() {
        // Parts are joined without separators, e.g. tenant "t", account "a", task 12 and batch 3
        // give "ta123".
        StringBuilder uniqueTaskKey = new StringBuilder();
        uniqueTaskKey.append(RequestContext.get().getTenantId());
        uniqueTaskKey.append(RequestContext.get().getAccountId());
        uniqueTaskKey.append(context.getTaskId());
        uniqueTaskKey.append(context.getBatchNo());
        return uniqueTaskKey.toString();
    }
}
