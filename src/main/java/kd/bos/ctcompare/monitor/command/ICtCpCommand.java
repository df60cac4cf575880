package kd.bos.ctcompare.monitor.command;

/**
 * @description 监控命令接口
 *
 */
public interface ICtCpCommand {
    /**
     * 抽象方法(执行方法)
     */
    void execute();
}
