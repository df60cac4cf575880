/* Plain stand-in of the platform's cross-tenant conversion engine: the direction of a push. */
package kd.bos.entity.ctbotp.constants;

public enum SyncTypeEnum {
	FORWARD;

	public String getValue() {
		return name();
	}
}
