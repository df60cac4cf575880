/* Plain stand-in of the platform's cross-tenant conversion engine: one selected source bill. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {
	private Object primaryKeyValue;

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setPrimaryKeyValue(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}
}
