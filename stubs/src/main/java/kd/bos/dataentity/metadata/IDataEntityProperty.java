/* Stand-in for the platform's data entity property interface. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
	String getName();

	/** The entity type that declares the property. */
	IDataEntityType getParent();

	Class<?> getPropertyType();
}
