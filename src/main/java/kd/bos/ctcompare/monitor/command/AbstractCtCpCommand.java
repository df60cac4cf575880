/*
 * Base for commands that carry a flag, true by default, telling whether processing should
 * continue.
 */
package kd.bos.ctcompare.monitor.command;

/**
 * @description 抽象命令(设置命令是否往下继续)
 *
 */
public class AbstractCtCpCommand {
    protected boolean doNext = true;

    /**
     * 设置命令不再继续
     */
    public void notDoNext() {
        this.doNext = false;
    }

    public boolean doNext() {
        return this.doNext;
    }
}
