package kd.bos.ctcompare.monitor.summary;

/**
 * <p>
 *     定时调度主计算引擎接口类
 * </p>
 */
public interface ICtCpSummaryEngine {
    /**
     * 更新定时任务状态为：D调度中
     */
    void updateMTaskStatusD();
    /**
     * 执行统计
     */
    void doSummary();
    /**
     * 更新定时任务状态为S调度成功
     */
    void updateMTaskFinalStatus();
}
