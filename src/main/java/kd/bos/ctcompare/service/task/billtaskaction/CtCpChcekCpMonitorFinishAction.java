/*
 * Runs after a bill task and decides whether the whole monitor task it belongs to is done. Under a
 * distributed lock keyed on tenant, account and monitor task id, it returns quietly at each unmet
 * condition: task unfinished, no monitor task, lock busy, status not B, no schemes, or not all
 * tasks finished. When all are met it sets the monitor task to status C and publishes a summary
 * message.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTask;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskStatus;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorlSummaryArgs;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.monitor.monitorscheme.CtCpMonitorSchemeService;
import kd.bos.ctcompare.monitor.mq.CtCpMonitorSummaryPublisher;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CtCpChcekCpMonitorFinishAction extends AbstractCpBillTaskAction {

    private final static Log logger = LogFactory.getLog(CtCpChcekCpMonitorFinishAction.class);

    public CtCpChcekCpMonitorFinishAction(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        super(context, ctCpBillTaskResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        // Only a finished bill task can complete the monitor task, and this return happens before
        // any lock is taken.
        if (!ctCpBillTaskResultManage.isTaskFinish()) {
            return;
        }
        CtCpTask ctCpTask = CtCpTaskService.queryTaskById(this.context.getTaskId());

        // A null or zero monitor task id is treated as no monitor task.
        if (ctCpTask == null || ctCpTask.getMonitorTaskId() == null || ctCpTask.getMonitorTaskId() == 0) {
            return;
        }
        DLock lock = DLock.create(getKey(ctCpTask.getMonitorTaskId()));
        try {
            boolean isLocked = lock.tryLock();
            if (!isLocked) {
                return;
            }
            CtCpMonitorTask cpMonitorTask = CtCpMonitorTaskService.queryMonitorTaskById(ctCpTask.getMonitorTaskId());
            // Only status B is processed. Once a worker has written C, later workers stop here
            // instead of updating again and publishing a second summary.
            if (!cpMonitorTask.getStatus().equals(CtCpMonitorTaskStatus.B.name())) {
                return;
            }
            int cpSchemeCount = CtCpMonitorSchemeService.getCtCpSchemeCount(cpMonitorTask.getMonitorScheme());
            if (cpSchemeCount == 0) {
                return;
            }
            boolean isFinish = CtCpTaskService.isFinishByMonitorId(cpMonitorTask.getId(), cpSchemeCount);
            // 未完成
            if (!isFinish) {
                return;
            }
            //更新监控任务状态
            CtCpMonitorTaskService.updateTaskStatus(cpMonitorTask.getId(), CtCpMonitorTaskStatus.C.name());

            CtCpMonitorlSummaryArgs ctCpMonitorlSummaryArgs = new CtCpMonitorlSummaryArgs();
            ctCpMonitorlSummaryArgs.setMonitorTaskId(cpMonitorTask.getId());
            ctCpMonitorlSummaryArgs.setMonitorScheme(cpMonitorTask.getMonitorScheme());


            // 消息队列
            CtCpMonitorSummaryPublisher.publishMessage(ctCpMonitorlSummaryArgs);
        } catch (Exception e) {
            // Any failure is logged and rethrown unchecked, and the lock is still released and
            // closed in finally.
            logger.error(e);
            throw new RuntimeException(e);
        } finally {
            lock.unlock();
            lock.close();
        }
    }


    /**
     * Parts are joined without separators, e.g. tenant "t1", account "a2" and id 5 give
     * "t1a25_CtCpCheckIsFinish".
     */
    private String getKey(Long monitorTaskId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(RequestContext.get().getTenantId());
        stringBuilder.append(RequestContext.get().getAccountId());
        stringBuilder.append(monitorTaskId);
        stringBuilder.append("_CtCpCheckIsFinish");
        return stringBuilder.toString();
    }

}
