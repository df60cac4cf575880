/* Stand-in for the platform's data row: values by property name, with the names set since creation. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();
	private final Set<String> changed = new LinkedHashSet<>();
	private int initLevel;

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	/**
	 * The value of a property. "x_id" gives the id of the basedata value of x; a collection property
	 * gives its (possibly new, empty) collection; anything else not set gives null.
	 */
	public Object get(String name) {
		if (values.containsKey(name))
			return values.get(name);
		DynamicProperty p = type.getProperty(name);
		if (p instanceof ICollectionProperty)
			return getDynamicObjectCollection(name);
		if (p == null && name.endsWith("_id")) {
			Object ref = values.get(name.substring(0, name.length() - 3));
			return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
		}
		return null;
	}

	/** Sets a value; outside beginInit/endInit the name is recorded as changed. */
	public void set(String name, Object value) {
		values.put(name, value);
		values.remove(name + "_id");
		if (initLevel == 0)
			changed.add(name);
	}

	public void beginInit() {
		initLevel++;
	}

	public void endInit() {
		if (initLevel > 0)
			initLevel--;
	}

	/** Stand-in hook: the names set outside beginInit/endInit, in order. */
	public Set<String> getChangedProperties() {
		return changed;
	}

	public Object getPkValue() {
		DynamicSimpleProperty pk = type.getPrimaryKey();
		return pk == null ? null : get(pk.getName());
	}

	public String getString(String name) {
		Object v = get(name);
		if (v instanceof DynamicObject)
			v = ((DynamicObject) v).getPkValue();
		return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
	}

	public long getLong(String name) {
		Object v = get(name);
		if (v instanceof DynamicObject)
			v = ((DynamicObject) v).getPkValue();
		if (v instanceof Number)
			return ((Number) v).longValue();
		return v == null || v.toString().trim().isEmpty() ? 0L : Long.parseLong(v.toString().trim());
	}

	public int getInt(String name) {
		Object v = get(name);
		if (v instanceof Number)
			return ((Number) v).intValue();
		return v == null || v.toString().trim().isEmpty() ? 0 : Integer.parseInt(v.toString().trim());
	}

	public boolean getBoolean(String name) {
		Object v = get(name);
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).intValue() != 0;
		return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	/** The collection of an entry or multi-basedata property, created empty on first use. */
	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object v = values.get(name);
		if (v == null) {
			DynamicProperty p = type.getProperty(name);
			v = new DynamicObjectCollection(p instanceof ICollectionProperty ? ((ICollectionProperty) p).getItemType() : null, this);
			values.put(name, v);
		}
		return (DynamicObjectCollection) v;
	}
}
