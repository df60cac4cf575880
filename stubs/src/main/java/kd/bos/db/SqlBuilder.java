/* Stand-in for the platform's SQL builder: fragments joined with a space, parameters in text order. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;

public class SqlBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String fragment, Object... values) {
		if (sql.length() > 0)
			sql.append(' ');
		sql.append(fragment);
		for (Object v : values)
			params.add(v instanceof SqlParameter ? ((SqlParameter) v).getValue() : v);
		return this;
	}

	/** Appends "column IN (?,...)"; an empty array gives a predicate that is always false. */
	public SqlBuilder appendIn(String column, Object[] values) {
		if (values == null || values.length == 0)
			return append("1 = 0");
		StringBuilder in = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < values.length; i++)
			in.append(i == 0 ? "?" : ",?");
		return append(in.append(')').toString(), values);
	}

	String getSql() {
		return sql.toString();
	}

	List<Object> getParams() {
		return params;
	}
}
