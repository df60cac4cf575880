/*
 * Stand-in for the platform's query filter: "property compare value", optionally combined with further
 * filters by and/or, left to right (a.and(b).or(c) means (a AND b) OR c). Compare types: = != <> > >= <
 * <= in "not in" like "not like" "is null" "is not null".
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<Object[]> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter other) {
		nests.add(new Object[] { "AND", other });
		return this;
	}

	public QFilter or(QFilter other) {
		nests.add(new Object[] { "OR", other });
		return this;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/** The combined filters in order, each as {"AND" or "OR", QFilter}. */
	public List<Object[]> getNests() {
		return nests;
	}
}
