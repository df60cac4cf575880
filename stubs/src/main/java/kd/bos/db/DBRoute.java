/* Stand-in for the platform's database route; every route of an account reaches the account's database. */
package kd.bos.db;

public class DBRoute {
	public DBRoute(String routeKey) {
	}
}
