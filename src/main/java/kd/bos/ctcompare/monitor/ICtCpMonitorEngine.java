package kd.bos.ctcompare.monitor;

/**
 * @description 监控任务引擎
 *
 */
public interface ICtCpMonitorEngine {
    /**
     * 生成一个主任务
     */
    void addMonitorTask();

    /**
     * 执行监控方案
     */
    void doMonitorScheme();
}
