/* Stand-in for the platform's algo row meta factory. */
package kd.bos.algo;

public class RowMetaFactory {
	public static RowMeta createRowMeta(String[] fieldNames, DataType[] types) {
		return new RowMeta(fieldNames);
	}
}
