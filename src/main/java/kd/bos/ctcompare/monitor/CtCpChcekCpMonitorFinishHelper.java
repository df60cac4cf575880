/*
 * Checks, after a comparison task, whether the monitor run that owns it is complete. If it is, the
 * monitor task is marked C and a summary message is published. A distributed lock keyed by tenant,
 * account and monitor task id lets only one caller run the check for a monitor task at a time; a
 * caller that cannot take the lock returns. The monitor task is closed only when it is in status
 * B, its monitor scheme has at least one comparison scheme, and the task service reports the run
 * finished against that scheme count.
 */
package kd.bos.ctcompare.monitor;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTask;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskStatus;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorlSummaryArgs;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.monitor.monitorscheme.CtCpMonitorSchemeService;
import kd.bos.ctcompare.monitor.mq.CtCpMonitorSummaryPublisher;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CtCpChcekCpMonitorFinishHelper {
    private final static Log logger = LogFactory.getLog(CtCpChcekCpMonitorFinishHelper.class);


    public static void checkFinish(Long taskId) {

        CtCpTask ctCpTask = CtCpTaskService.queryTaskById(taskId);
        if (ctCpTask == null) {
            return;
        }
        // Tasks with no monitor task id, or an id of 0, do not belong to a monitor run, so there
        // is nothing to check.
        if (ctCpTask.getMonitorTaskId() == null || ctCpTask.getMonitorTaskId() == 0) {
            return;

        }

        DLock lock = DLock.create(getKey(ctCpTask.getMonitorTaskId()));

        try {

            if (!lock.tryLock()) {
                return;
            }

            CtCpMonitorTask cpMonitorTask = CtCpMonitorTaskService.queryMonitorTaskById(ctCpTask.getMonitorTaskId());

            // Any status other than B is left untouched, so calls made after the switch to C do
            // nothing.
            if (!cpMonitorTask.getStatus().equals(CtCpMonitorTaskStatus.B.name())) {
                return;
            }

            int cpSchemeCount = CtCpMonitorSchemeService.getCtCpSchemeCount(cpMonitorTask.getMonitorScheme());


            // A scheme count of zero would give no completion target, so the check stops.
            if (cpSchemeCount == 0) {
                return;
            }


            boolean isFinish = CtCpTaskService.isFinishByMonitorId(cpMonitorTask.getId(), cpSchemeCount);

            if (!isFinish) {
                return;
            }


            // The status changes to C before the message is published, so a later caller holding
            // the lock sees C and stops at the status check.
            CtCpMonitorTaskService.updateTaskStatus(cpMonitorTask.getId(), CtCpMonitorTaskStatus.C.name());


            CtCpMonitorlSummaryArgs ctCpMonitorlSummaryArgs = new CtCpMonitorlSummaryArgs();

            ctCpMonitorlSummaryArgs.setMonitorTaskId(cpMonitorTask.getId());
            ctCpMonitorlSummaryArgs.setMonitorScheme(cpMonitorTask.getMonitorScheme());


            CtCpMonitorSummaryPublisher.publishMessage(ctCpMonitorlSummaryArgs);


        } catch (Exception ex) {
            // Errors are logged and rethrown unchecked, so the caller sees the failure.
            logger.error(ex);
            throw new RuntimeException(ex);
        } finally {
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Parts are joined with no separator: tenant "t1", account "a2" and id 35 give
     * "t1a235_CtCpCheckIsFinish".
     */
    private static String getKey(Long monitorTaskId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(RequestContext.get().getTenantId());
        stringBuilder.append(RequestContext.get().getAccountId());
        stringBuilder.append(monitorTaskId);
        stringBuilder.append("_CtCpCheckIsFinish");
        return stringBuilder.toString();

    }


}
