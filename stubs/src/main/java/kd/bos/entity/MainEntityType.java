/* Stand-in for the platform's main entity type: table alias, database route and display name. */
package kd.bos.entity;

public class MainEntityType extends EntityType {
	private String alias;
	private String dbRouteKey;
	private String displayName;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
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
