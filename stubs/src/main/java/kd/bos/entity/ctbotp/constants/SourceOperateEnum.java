/* Plain stand-in of the platform's cross-tenant conversion engine: what started a push, as stored in a sync log. */
package kd.bos.entity.ctbotp.constants;

public enum SourceOperateEnum {
	EVENT, AUTOTRY;

	public String getValue() {
		return name();
	}
}
