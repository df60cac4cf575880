/* Stand-in for the platform's row data model: reads dotted property paths from one row. */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class RowDataModel {
	private DynamicObject row;

	public RowDataModel(String entityNumber, MainEntityType type) {
	}

	public void setRowContext(DynamicObject row) {
		this.row = row;
	}

	/** The value at a path such as "group.number", walking through basedata references; null if a step is empty. */
	public Object getValue(String propPath) {
		Object v = row;
		for (String key : propPath.split("\\.")) {
			if (!(v instanceof DynamicObject))
				return null;
			v = ((DynamicObject) v).get(key);
		}
		return v;
	}
}
