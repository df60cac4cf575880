/* Stand-in for the platform's decimal field property. */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {
	public DecimalProp(String name) {
		this(name, BigDecimal.class);
	}

	protected DecimalProp(String name, Class<?> propertyType) {
		super(name, propertyType, null);
	}
}
