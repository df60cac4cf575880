/* Stand-in for the platform's complex (reference) property interface. */
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
}
