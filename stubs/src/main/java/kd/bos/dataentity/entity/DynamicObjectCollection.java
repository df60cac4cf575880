/* Stand-in for the platform's collection of data rows (entries, multi-basedata rows, query results). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final DynamicObjectType type;

	public DynamicObjectCollection(DynamicObjectType type, Object parent) {
		this.type = type;
	}

	/** The type of the rows. */
	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	/** Adds and returns a new empty row of the collection's type. */
	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(type);
		add(row);
		return row;
	}
}
