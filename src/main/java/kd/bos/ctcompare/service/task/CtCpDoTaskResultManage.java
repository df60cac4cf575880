package kd.bos.ctcompare.service.task;

/**
 * 执行比对任务（准备单据任务）的运行结果，与添加任务的结果相同
 */
public class CtCpDoTaskResultManage extends CtCpResultManage {
}
