/* Stand-in for the platform's date-time field property (not a date property). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateTimeProp extends DynamicSimpleProperty {
	public DateTimeProp(String name) {
		super(name, java.util.Date.class, null);
	}
}
