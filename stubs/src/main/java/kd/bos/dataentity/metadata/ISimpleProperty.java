/* Stand-in for the platform's simple (single column) property interface. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
	boolean isPrimaryKey();

	int getDbType();
}
