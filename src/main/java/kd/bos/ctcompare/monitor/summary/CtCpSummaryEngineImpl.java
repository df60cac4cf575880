/*
 * Runs one scheduled monitor task end to end and records its status. Under a distributed lock it
 * moves the task from status C to D, and it goes on only if the task was in C. It then runs a full
 * summary for the scheme once for every monitor days type, and finally marks the task S. Any
 * exception that reaches execute marks the task F with the exception serialized as JSON.
 */
package kd.bos.ctcompare.monitor.summary;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTask;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskStatus;
import kd.bos.ctcompare.enums.CtCpMonitorDaysType;
import kd.bos.ctcompare.monitor.command.AbstractCtCpCommand;
import kd.bos.ctcompare.monitor.command.CtCpInvoker;
import kd.bos.ctcompare.monitor.command.ICtCpCommand;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>
 * 核对统计引擎类
 * </p>
 */
public class CtCpSummaryEngineImpl extends AbstractCtCpCommand implements ICtCpSummaryEngine, ICtCpCommand {
    private static final Log log = LogFactory.getLog(CtCpSummaryEngineImpl.class);
    private Long monitorTaskId;
    /**
     * 监控方案ID
     */
    private Long monitorScheme;

    public CtCpSummaryEngineImpl(Long monitorTaskId, Long monitorScheme) {
        this.monitorTaskId = monitorTaskId;
        this.monitorScheme = monitorScheme;
    }


    /**
     * 更新定时任务状态为：D调度中
     */
    @Override
    public void updateMTaskStatusD() {
        // The lock makes the status check and the update from C to D one step, so two runners of
        // the same task cannot both see C and both go on.
        DLock lock = DLock.create(getKey());
        try {
            lock.lock();
            CtCpMonitorTask ctCpMonitorTask = CtCpMonitorTaskService.queryMonitorTaskById(this.monitorTaskId);
            // Any status other than C means another run claimed or finished the task; notDoNext
            // makes doSummary and updateMTaskFinalStatus do nothing, and the status stays as it
            // is.
            if (!CtCpMonitorTaskStatus.C.name().equals(ctCpMonitorTask.getStatus())) {
                notDoNext();
                return;
            }
            CtCpMonitorTaskService.updateTaskStatus(this.monitorTaskId, CtCpMonitorTaskStatus.D.name());
        } catch (Exception e) {
            log.error(e);
            // Wrapping and rethrowing sends the failure to execute, whose catch records status F.
            throw new RuntimeException(e);
        } finally {
            // Unlocking in finally frees the lock on the early return and on failure as well, so a
            // later run of the task is not blocked.
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Tenant id, account id and monitor task id are joined without separators and a fixed suffix
     * is added, so each task has its own lock within one tenant and account.
     */
    private String getKey() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(RequestContext.get().getTenantId());
        stringBuilder.append(RequestContext.get().getAccountId());
        stringBuilder.append(this.monitorTaskId);
        stringBuilder.append("_doCpSummary");
        return stringBuilder.toString();
    }

    /**
     * 按每种监控天数类型执行单据核对结果的统计
     */
    @Override
    public void doSummary() {
        if (!this.doNext()) return;
        // A new CtCpSummaryServiceImpl is built for every days type, so each window starts with
        // empty state; the value of the type becomes its days.
        for (CtCpMonitorDaysType type : CtCpMonitorDaysType.values()) {
            CtCpSummaryServiceImpl ctCpSummaryService = new CtCpSummaryServiceImpl(this.monitorScheme, type.getValue(), this.monitorTaskId);
            CtCpInvoker.execute(ctCpSummaryService);
        }
    }

    /**
     * 更新定时任务状态为：S调度成功
     */
    @Override
    public void updateMTaskFinalStatus() {
        if (!this.doNext()) return;
        CtCpMonitorTaskService.updateTaskStatus(this.monitorTaskId, CtCpMonitorTaskStatus.S.name());
    }

    @Override
    public void execute() {
        try {
            //更新定时任务状态为：D调度中
            this.updateMTaskStatusD();
            //按单据实体分组后综合统计一方单据的结果
            this.doSummary();
            //更新定时任务状态为：S调度成功
            this.updateMTaskFinalStatus();
        } catch (Exception e) {
            // Status F is written with the JSON of the exception as a second argument, which
            // replaces the S that updateMTaskFinalStatus would have set.
            CtCpMonitorTaskService.updateTaskStatus(this.monitorTaskId, CtCpMonitorTaskStatus.F.name(), JSON.toJSONString(e));
        }
    }
}
