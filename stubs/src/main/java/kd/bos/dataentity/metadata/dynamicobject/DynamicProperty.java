/* Stand-in for the platform's dynamic property: a named property of a DynamicObjectType. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class DynamicProperty implements IDataEntityProperty {
	private String name;
	private Class<?> propertyType;
	IDataEntityType parent;

	protected DynamicProperty(String name, Class<?> propertyType) {
		this.name = name;
		this.propertyType = propertyType;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	/** Stand-in hook: the value of this property on obj. */
	public Object getValue(DynamicObject obj) {
		return obj.get(name);
	}

	/** Stand-in hook: sets the value of this property on obj. */
	public void setValue(DynamicObject obj, Object value) {
		obj.set(name, value);
	}
}
