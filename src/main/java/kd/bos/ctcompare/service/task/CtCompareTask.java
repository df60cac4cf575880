/*
 * An empty class with no fields, constructors or methods declared.
 */
package kd.bos.ctcompare.service.task;

public class CtCompareTask {
}
