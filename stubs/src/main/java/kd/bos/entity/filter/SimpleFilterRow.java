/* Stand-in for the platform's filter-grid row (a JSON bean). */
package kd.bos.entity.filter;

/**
 * leftBracket fieldName compareType value rightBracket, then logic joining the next row:
 * fieldName is a field key of the entity (header or entry field, or basedata.property), compareType
 * one of = != > >= < <= like, value a text ("2024-01-31" for dates, "true"/"1" for booleans, a SQL
 * like pattern with % and _ for like), brackets strings of "(" / ")", logic "0"/AND or "1"/OR.
 */
public class SimpleFilterRow {

	private String fieldName;
	private String compareType;
	private String value;
	private String leftBracket = "";
	private String rightBracket = "";
	private String logic = LogicOperate.AND.getValue();

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLeftBracket() {
		return leftBracket;
	}

	public void setLeftBracket(String leftBracket) {
		this.leftBracket = leftBracket == null ? "" : leftBracket;
	}

	public String getRightBracket() {
		return rightBracket;
	}

	public void setRightBracket(String rightBracket) {
		this.rightBracket = rightBracket == null ? "" : rightBracket;
	}

	public String getLogic() {
		return logic;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}
}
