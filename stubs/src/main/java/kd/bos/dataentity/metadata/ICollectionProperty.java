/* Stand-in for the platform's collection (entry, multi-basedata) property interface. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface ICollectionProperty extends IDataEntityProperty {
	/** The type of the collection's rows. */
	DynamicObjectType getItemType();
}
