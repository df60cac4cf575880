/* Stand-in for the platform's entity type: a main entity, an entry or a sub-entry. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
	/**
	 * Finds a property by field key, searched on this type and then in its entries and sub-entries, or
	 * by "<entryKey>.<prop>" for a property of the entry or sub-entry of that key; null if none.
	 */
	public IDataEntityProperty findProperty(String name) {
		int dot = name.indexOf('.');
		if (dot > 0) {
			EntityType entry = findEntry(name.substring(0, dot));
			String rest = name.substring(dot + 1);
			return entry == null ? null : rest.indexOf('.') > 0 ? entry.findProperty(rest) : entry.getProperty(rest);
		}
		DynamicProperty p = getProperty(name);
		for (DynamicProperty q : getProperties().values()) {
			if (p != null)
				break;
			if (q instanceof EntryProp)
				p = (DynamicProperty) ((EntityType) ((EntryProp) q).getItemType()).findProperty(name);
		}
		return p;
	}

	/** The entry or sub-entry type of the given key below this type, or null. */
	public EntityType findEntry(String key) {
		for (DynamicProperty q : getProperties().values()) {
			if (q instanceof EntryProp) {
				EntityType item = (EntityType) ((EntryProp) q).getItemType();
				EntityType found = q.getName().equals(key) ? item : item.findEntry(key);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
