package kd.bos.ctcompare.monitor.summary;

/**
 * <p>
 *     统计具体某一方案、具体天数的一方单据的核对结论
 * </p>
 */
public interface ICtCpSummaryService {
    /**
     * 获取定时调度监控方案
     */
    void getCpScheme();

    /**
     * 获取到目前存在的结果集
     */
    void getExistSummaryRst();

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
     * 结果落表
     */
    void resultWriteDb();

}
