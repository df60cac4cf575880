/* Stand-in for the platform's target field mapping (type only). */
package kd.bos.service.botp.convert.mapping;

public interface IMappingField {
}
