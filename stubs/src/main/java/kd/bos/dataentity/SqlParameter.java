/* Stand-in for the platform's SQL parameter; the stand-in binds its value by position (name and type are not needed). */
package kd.bos.dataentity;

public class SqlParameter {
	private final Object value;

	public SqlParameter(String name, int dbType, Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
