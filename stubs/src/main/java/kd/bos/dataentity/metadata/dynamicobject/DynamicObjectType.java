/* Stand-in for the platform's dynamic object type: a named, ordered set of properties. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
	private String name;
	private IDataEntityType parent;
	private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The owning type of an entry or sub-entry type; null for a main type. */
	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	/** The properties declared on this type, by name. */
	public Map<String, DynamicProperty> getProperties() {
		return properties;
	}

	/** The property declared on this type, or null. */
	public DynamicProperty getProperty(String name) {
		return properties.get(name);
	}

	/** The first primary key property, or null. */
	public DynamicSimpleProperty getPrimaryKey() {
		for (DynamicProperty p : properties.values()) {
			if (p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).isPrimaryKey())
				return (DynamicSimpleProperty) p;
		}
		return null;
	}

	public DynamicSimpleProperty registerSimpleProperty(DynamicSimpleProperty property) {
		return registerProperty(property);
	}

	/** Adds a property of any kind and makes this type its parent. */
	public <T extends DynamicProperty> T registerProperty(T property) {
		property.parent = this;
		properties.put(property.getName(), property);
		return property;
	}
}
