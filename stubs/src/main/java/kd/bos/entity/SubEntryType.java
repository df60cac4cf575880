/* Stand-in for the platform's sub-entry type; getParent() is the owning entry type. */
package kd.bos.entity;

public class SubEntryType extends EntryType {
}
