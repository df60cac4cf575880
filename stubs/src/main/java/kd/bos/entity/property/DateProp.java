/* Stand-in for the platform's date field property. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateProp extends DynamicSimpleProperty {
	public DateProp(String name) {
		super(name, java.util.Date.class, null);
	}
}
