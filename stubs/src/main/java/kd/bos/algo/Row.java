/* Stand-in for the platform's algo row: columns by 0-based index or by name (case-insensitive). */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {
	Object get(int index);

	Object get(String name);

	default String getString(int index) {
		return text(get(index));
	}

	default String getString(String name) {
		return text(get(name));
	}

	default Long getLong(int index) {
		Object v = get(index);
		return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
	}

	default Long getLong(String name) {
		Object v = get(name);
		return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
	}

	default Integer getInteger(int index) {
		Object v = get(index);
		return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
	}

	default Date getDate(int index) {
		return (Date) get(index);
	}

	/** Text of a value: BigDecimal without exponent, everything else by toString. */
	static String text(Object v) {
		return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
	}
}
