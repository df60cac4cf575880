/* Stand-in for the platform's filter builder: filter-grid rows to a QFilter, a formula script and a description. */
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

/**
 * Rows are read as "leftBracket cond rightBracket logic ...": and binds tighter than or, brackets
 * group. The script uses the field keys as variables (see FormulaEngine for its syntax); numbers
 * compare numerically, dates as dates, booleans as booleans, everything else as text.
 */
public class FilterBuilder {

	private final MainEntityType mainType;
	private final FilterCondition condition;
	private final List<Object> tokens = new ArrayList<>();
	private int pos;
	private Part result;

	public FilterBuilder(MainEntityType mainType, FilterCondition condition) {
		this.mainType = mainType;
		this.condition = condition;
	}

	/** Filter values are literal dates, so no clock is needed. */
	public void setTimeService(TimeService timeService) {
	}

	/** Filter values are literal, so no current user is needed. */
	public void setUserService(UserService userService) {
	}

	public void buildFilter(boolean ignored) {
		tokens.clear();
		pos = 0;
		result = null;
		List<SimpleFilterRow> rows = condition == null ? null : condition.getFilterRow();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			SimpleFilterRow row = rows.get(i);
			if (i > 0) {
				String logic = rows.get(i - 1).getLogic();
				tokens.add(LogicOperate.OR.getValue().equals(logic) || LogicOperate.OR.name().equalsIgnoreCase(logic)
						? LogicOperate.OR : LogicOperate.AND);
			}
			addBrackets(row.getLeftBracket(), "(");
			tokens.add(condition(row));
			addBrackets(row.getRightBracket(), ")");
		}
		if (!tokens.isEmpty()) {
			result = or();
			if (pos < tokens.size()) {
				throw new KDBizException("Unbalanced brackets in the filter rows.");
			}
		}
	}

	public QFilter getQFilter() {
		return result == null ? null : result.filter;
	}

	/** [0] the formula script, [1] the description; both empty without rows. */
	public String[] buildFilterScript() {
		return result == null ? new String[] {"", ""} : new String[] {result.script, result.desc};
	}

	private void addBrackets(String brackets, String bracket) {
		for (char c : (brackets == null ? "" : brackets).toCharArray()) {
			if (bracket.charAt(0) == c) {
				tokens.add(bracket);
			}
		}
	}

	private Part or() {
		Part left = and();
		while (pos < tokens.size() && tokens.get(pos) == LogicOperate.OR) {
			pos++;
			left = left.join(and(), true);
		}
		return left;
	}

	private Part and() {
		Part left = primary();
		while (pos < tokens.size() && tokens.get(pos) == LogicOperate.AND) {
			pos++;
			left = left.join(primary(), false);
		}
		return left;
	}

	private Part primary() {
		Object token = pos < tokens.size() ? tokens.get(pos++) : null;
		if ("(".equals(token)) {
			Part inner = or();
			if (pos < tokens.size() && ")".equals(tokens.get(pos))) {
				pos++;
			}
			return new Part(inner.filter, "(" + inner.script + ")", "(" + inner.desc + ")");
		}
		if (token instanceof Part) {
			return (Part) token;
		}
		throw new KDBizException("Unexpected " + token + " in the filter rows.");
	}

	private Part condition(SimpleFilterRow row) {
		String field = row.getFieldName();
		String cp = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
		String text = row.getValue() == null ? "" : row.getValue();
		String desc = field + " " + cp + " " + text;
		if ("like".equals(cp)) {
			StringBuilder regex = new StringBuilder();
			for (String part : text.split("(?=[%_])|(?<=[%_])")) {
				regex.append("%".equals(part) ? ".*" : "_".equals(part) ? "." : part.isEmpty() ? "" : Pattern.quote(part));
			}
			return new Part(new QFilter(field, "like", text), field + " =~ " + quote(regex.toString()), desc);
		}
		String op = "<>".equals(cp) ? "!=" : "==".equals(cp) ? "=" : cp;
		if (!op.matches("=|!=|>|>=|<|<=")) {
			throw new KDBizException("Unknown compare type " + row.getCompareType() + " in the filter rows.");
		}
		Class<?> type = fieldType(mainType, field);
		Object value;
		String literal;
		if (type != null && Date.class.isAssignableFrom(type)) {
			value = FormulaEngine.toDate(text);
			literal = quote(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value));
		} else if (type == Boolean.class || type == boolean.class) {
			value = "1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim());
			literal = value.toString();
		} else if (type != null && (Number.class.isAssignableFrom(type) || type.isPrimitive())) {
			BigDecimal number = new BigDecimal(text.trim());
			value = number.scale() > 0 ? number : (Object) number.longValueExact();
			literal = number.toPlainString();
		} else {
			value = text;
			literal = quote(text);
		}
		return new Part(new QFilter(field, op, value), field + " " + ("=".equals(op) ? "==" : op) + " " + literal, desc);
	}

	/** The value type of a field key, following a basedata.property path. */
	private static Class<?> fieldType(EntityType type, String field) {
		IDataEntityProperty property = type.findProperty(field);
		int dot = field.indexOf('.');
		if (property == null && dot > 0) {
			IDataEntityProperty ref = type.findProperty(field.substring(0, dot));
			if (ref instanceof BasedataProp) {
				return fieldType((EntityType) ((BasedataProp) ref).getComplexType(), field.substring(dot + 1));
			}
		}
		if (property instanceof BasedataProp) {
			return ((BasedataProp) property).getRefIdProp().getPropertyType();
		}
		if (property instanceof DynamicProperty) {
			return ((DynamicProperty) property).getPropertyType();
		}
		throw new KDBizException("No field " + field + " in " + type.getName() + ".");
	}

	private static String quote(String text) {
		return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	private static final class Part {
		private final QFilter filter;
		private final String script;
		private final String desc;

		Part(QFilter filter, String script, String desc) {
			this.filter = filter;
			this.script = script;
			this.desc = desc;
		}

		Part join(Part right, boolean or) {
			String word = or ? " or " : " and ";
			return new Part(or ? filter.or(right.filter) : filter.and(right.filter), script + word + right.script,
					desc + word + right.desc);
		}
	}
}
