/* Stand-in for the platform's entry type: rows of table getAlias() with fid, fparentid and fseq. */
package kd.bos.entity;

public class EntryType extends EntityType {
	private String alias;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
