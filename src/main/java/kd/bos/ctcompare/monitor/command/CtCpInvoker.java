/*
 * Runs a given command by calling its execute method, with no extra handling.
 */
package kd.bos.ctcompare.monitor.command;

/**
 * @description 命令触发者
 *
 */
public class CtCpInvoker {
    /**
     * 执行命令
     *
     * @param iCtCpCommand 命令
     */
    public static void execute(ICtCpCommand iCtCpCommand) {
        iCtCpCommand.execute();
    }
}
