/* Stand-in for the platform's builder of source row group keys (type only). */
package kd.bos.service.botp.convert.group;

public class SourceRowsGroupKeyBuilder {
}
