/* Stand-in for the platform's localized text type; only compared as a property type. */
package kd.bos.dataentity.entity;

public interface ILocaleString {
}
