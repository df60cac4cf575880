/* Stand-in for the platform's grouping of source rows (type only). */
package kd.bos.service.botp.convert.group;

public class SourceRowsGroup {
}
