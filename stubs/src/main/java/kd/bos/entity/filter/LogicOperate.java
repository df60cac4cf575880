/* Stand-in for the platform's filter-row logic: how a row joins the next one. */
package kd.bos.entity.filter;

public enum LogicOperate {
	AND("0"), OR("1");

	private final String value;

	LogicOperate(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
