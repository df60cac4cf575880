/* Stand-in for the platform's basedata property: a reference to a record of another entity, stored as its id. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicProperty implements IComplexProperty {
	private final String baseEntityId;

	public BasedataProp(String name, String baseEntityId) {
		super(name, DynamicObject.class);
		this.baseEntityId = baseEntityId;
	}

	/** The number of the referenced entity. */
	public String getBaseEntityId() {
		return baseEntityId;
	}

	/** The referenced entity type (null if it has no metadata). */
	public MainEntityType getComplexType() {
		return EntityMetadataCache.getDataEntityType(baseEntityId);
	}

	/** The "<name>_id" property holding the referenced id; its type is the referenced pk type. */
	public DynamicSimpleProperty getRefIdProp() {
		MainEntityType ref = getComplexType();
		Class<?> idType = ref == null ? Long.class : ref.getPrimaryKey().getPropertyType();
		return new DynamicSimpleProperty(getName() + "_id", idType, null);
	}
}
