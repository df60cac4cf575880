/*
 * Steps of a compare-scheme monitoring run: claim the task, load the settings, run the compares.
 */
package kd.bos.ctcompare.monitor.cp;

/**
 * @description 每一个比对方案接口
 */
public interface ICtCpSchemeService {
    void updateMTaskStatusB();

    void getCtCpMonitorSetting();

    void doExcuteCpScheme();
}
