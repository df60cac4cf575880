/*
 * Stand-in for the platform's multi-basedata property: a collection of rows, each with the reference
 * "fbasedataid" (its id under "fbasedataid_id"). It is also a BasedataProp of the referenced entity.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;

public class MulBasedataProp extends BasedataProp implements ICollectionProperty {
	private final EntityType itemType;

	public MulBasedataProp(String name, String baseEntityId) {
		super(name, baseEntityId);
		itemType = new EntityType();
		itemType.setName(name);
		itemType.registerSimpleProperty(new LongProp("pkid")).setPrimaryKey(true);
		itemType.registerProperty(new BasedataProp("fbasedataid", baseEntityId));
	}

	@Override
	public DynamicObjectType getItemType() {
		return itemType;
	}

	/** The "fbasedataid" reference of the rows. */
	public BasedataProp getRefBaseProp() {
		return (BasedataProp) itemType.getProperty("fbasedataid");
	}
}
