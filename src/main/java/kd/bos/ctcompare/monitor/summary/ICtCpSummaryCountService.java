package kd.bos.ctcompare.monitor.summary;

import kd.bos.ctcompare.entity.monitor.CtCpBillTaskTenantSummary;

/**
 * 统计指定天数内各租户的未下推数量和异常数量
 */
public interface ICtCpSummaryCountService {
    /**
     * 获取定时调度监控方案
     */
    void getCpScheme();

    /**
     * 获取监控任务
     */
    void getMonitorTask();

    /**
     * 获取对应核对任务
     */
    void getCpTask();

    /**
     * 根据核对任务的实体key分组
     */
    void groupCpTaskByEntityKey();
    /**
     * 根据实体key 去走对应物理表，进行统计
     */
    void doSummary();
    /**
     * 计算方法入口
     */
    CtCpBillTaskTenantSummary execute();
}
