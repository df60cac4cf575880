/* Stand-in for the platform's algo row meta: the column names of a data set. */
package kd.bos.algo;

public class RowMeta {
	private final String[] fieldNames;

	RowMeta(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}
}
