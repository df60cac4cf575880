/* Stand-in for the platform's check box field property. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BooleanProp extends DynamicSimpleProperty {
	public BooleanProp(String name) {
		super(name, Boolean.class, null);
	}
}
