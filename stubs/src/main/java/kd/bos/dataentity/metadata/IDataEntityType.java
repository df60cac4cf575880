/* Stand-in for the platform's data entity type interface. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
	String getName();
}
