/*
 * Runs one monitor task as a command: execute claims the task, loads the monitor setting, then
 * runs every compare scheme in that setting. The claim happens under a distributed lock keyed by
 * tenant, account and task ID, and moves the task from status A to B; any other status makes the
 * rest of the run a no-op. State passes through fields: the claim records the monitor scheme ID
 * used to load the setting, and the setting drives the compare loop. Any exception ends the run
 * with the task marked F.
 */
package kd.bos.ctcompare.monitor.cp;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorSetting;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTask;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskStatus;
import kd.bos.ctcompare.enums.CtCpMonitorFrequencyType;
import kd.bos.ctcompare.enums.CtCpOperateType;
import kd.bos.ctcompare.enums.CtDateRangeType;
import kd.bos.ctcompare.monitor.command.AbstractCtCpCommand;
import kd.bos.ctcompare.monitor.command.ICtCpCommand;
import kd.bos.ctcompare.monitor.monitorscheme.CtCpMonitorSchemeService;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.ctcompare.service.CtCpServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang.time.DateUtils;

/**
 * @description 执行监控每一个比对方案
 *
 */
public class CtCpSchemeServiceImpl extends AbstractCtCpCommand implements ICtCpSchemeService, ICtCpCommand {
    private static final Log log = LogFactory.getLog(CtCpSchemeServiceImpl.class);
    private CtCpMonitorTaskArgs ctCpMonitorTaskArgs;
    private Long monitorSchemeId;
    private CtCpMonitorSetting ctCpMonitorSetting;
    /**
     * This field hides the inherited one; updateMTaskStatusB clears it and doExcuteCpScheme checks
     * it.
     */
    private boolean doNext = true;

    public CtCpSchemeServiceImpl(CtCpMonitorTaskArgs ctCpMonitorTaskArgs) {
        this.ctCpMonitorTaskArgs = ctCpMonitorTaskArgs;
    }

    /**
     * 检查状态(A 更新状态为B ，非A 直接终止)
     */
    @Override
    public void updateMTaskStatusB() {
        // 定义分布式锁
        DLock lock = DLock.create(getKey(ctCpMonitorTaskArgs));
        try {
            // The status check and update both happen while the lock is held, so concurrent runs
            // using the same key see and change the status one at a time; unlock and close always
            // run in the finally block.
            lock.lock();
            // 查询主任务
            CtCpMonitorTask ctCpMonitorTask =
                    CtCpMonitorTaskService.queryMonitorTaskById(ctCpMonitorTaskArgs.getMonitorTaskId());
            // Recorded before the status check, so getCtCpMonitorSetting still has a scheme ID
            // even when this run stops.
            this.monitorSchemeId = ctCpMonitorTask.getMonitorScheme();

            if (!CtCpMonitorTaskStatus.A.name().equals(ctCpMonitorTask.getStatus())) {
                doNext = false;
                return;
            }
            // 更新主任务状态为B
            CtCpMonitorTaskService.updateTaskStatus(ctCpMonitorTaskArgs.getMonitorTaskId(),
                CtCpMonitorTaskStatus.B.name());
        } catch (Exception e) {
            log.error(e);
            // Wrapped and rethrown so that execute marks the task F.
            throw new RuntimeException(e);
        } finally {
            lock.unlock();
            lock.close();
        }
    }

    @Override
    public void getCtCpMonitorSetting() {
        this.ctCpMonitorSetting = CtCpMonitorSchemeService.getCtCpMonitorSetting(this.monitorSchemeId);
    }

    private static String getKey(CtCpMonitorTaskArgs ctCpMonitorTaskArgs) {
        StringBuilder stringBuilder = new StringBuilder();
        // The parts are joined without separators, so tenant t1, account a2 and task 99 give the
        // key t1a299_doCpScheme.
        stringBuilder.append(RequestContext.get().getTenantId());
        stringBuilder.append(RequestContext.get().getAccountId());
        stringBuilder.append(ctCpMonitorTaskArgs.getMonitorTaskId());
        stringBuilder.append("_doCpScheme");
        return stringBuilder.toString();
    }

    @Override
    public void doExcuteCpScheme() {
        if (!doNext) {
            return;
        }

        CtDateRangeType ctDateRangeType = CtDateRangeType.D;
        Date start = null;
        Date end = new Date();
        // The compare window ends now and starts two days back for One_Day or four days back for
        // THREE_DAY; any other frequency leaves start null.
        if (this.ctCpMonitorSetting.getFrequencyType().name().equals(CtCpMonitorFrequencyType.One_Day.name())) {
            start = DateUtils.addDays(end, -2);
        } else if (this.ctCpMonitorSetting.getFrequencyType().name()
            .equals(CtCpMonitorFrequencyType.THREE_DAY.name())) {
            start = DateUtils.addDays(end, -4);
        }

        // Compares run one after another; an exception from one skips the rest, and execute then
        // marks the task F.
        for (DynamicObject dynamicObject : this.ctCpMonitorSetting.getCompareScheme()) {
            String cpSchemeId = dynamicObject.getString("fbasedataid_id");
            CtCpArgs ctCpArgs = new CtCpArgs();
            ctCpArgs.setCpSchemeId(cpSchemeId);
            ctCpArgs.setCtCpOperateType(CtCpOperateType.B);
            ctCpArgs.setCpDateRangeType(ctDateRangeType.name());
            ctCpArgs.setCpDateRangeStart(start);
            ctCpArgs.setCpDateRangeEnd(end);
            ctCpArgs.setMonitorSchemeId(this.ctCpMonitorSetting.getId());
            ctCpArgs.setMonitorTaskId(this.ctCpMonitorTaskArgs.getMonitorTaskId());

            CtCpServiceHelper.ctcp(ctCpArgs);
        }
    }

    @Override
    public void execute() {
        try{
            this.updateMTaskStatusB();
            this.getCtCpMonitorSetting();
            this.doExcuteCpScheme();
        } catch (Exception e){
            // Any failure in the three steps, including the rethrown lock-phase error, records
            // status F with the exception serialized as JSON.
            CtCpMonitorTaskService.updateTaskStatus(this.ctCpMonitorTaskArgs.getMonitorTaskId(),
                    CtCpMonitorTaskStatus.F.name(), JSON.toJSONString(e));
        }
    }
}
