/*
 * Declares no fields or methods, so instances carry no state.
 */
package kd.bos.ctcompare.service.task;

public class AbstractCtCpResultManage {
}
