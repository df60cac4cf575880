/*
 * Stand-in for the platform's main entity type: table alias, database route and display name. A built
 * type given a new alias (a scheme's copy of a task form) gets its tables under it, as the platform has them.
 */
package kd.bos.entity;

import kd.bos.data.BusinessDataWriter;

public class MainEntityType extends EntityType {
	private String alias;
	private String dbRouteKey;
	private String displayName;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
		if (getPrimaryKey() != null)
			BusinessDataWriter.createTables(this);
	}

	public String getDBRouteKey() {
		return dbRouteKey;
	}

	public void setDBRouteKey(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
