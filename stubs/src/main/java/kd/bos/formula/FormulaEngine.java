/* Stand-in for the platform's formula engine: formulas and conditions are Apache Commons JEXL 3 expressions. */
package kd.bos.formula;

import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlFeatures;

import kd.bos.entity.function.BOSUDFunction;
import kd.bos.formula.excel.Expr;

/**
 * Syntax: JEXL (and/or/not or &&/||/!, == != > >= < <=, 'text' and number literals, true/false/null,
 * parentheses, + - * /). Dotted names such as material.number are single variables. Assignments are
 * rejected. A Date compares with another Date, a number of milliseconds or a date string
 * (yyyy-MM-dd or yyyy-MM-dd HH:mm:ss).
 */
public class FormulaEngine {

	private static final Pattern LITERAL = Pattern.compile("'(?:[^'\\\\]|\\\\.)*'|\"(?:[^\"\\\\]|\\\\.)*\"");

	private static final JexlEngine JEXL = new JexlBuilder().strict(true).arithmetic(new DateArithmetic(false))
			.features(new JexlFeatures().sideEffect(false).sideEffectGlobal(false).newInstance(false))
			.cache(512).create();

	/** The variables of the formula, dotted names joined with ".". */
	public static String[] extractVariables(String formula) {
		List<String> names = new ArrayList<>();
		for (List<String> path : JEXL.createScript(formula).getVariables()) {
			names.add(String.join(".", path));
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Compiles the formula. Each dotted variable is renamed a$b outside string literals, so that
	 * "customer" and "customer.number" can both be variables of one formula.
	 */
	public static Expr parseFormula(String formula) {
		Map<String, String> flatNames = new HashMap<>();
		List<String> dotted = new ArrayList<>();
		for (String name : extractVariables(formula)) {
			if (name.indexOf('.') > 0) {
				flatNames.put(name, name.replace('.', '$'));
				dotted.add(name);
			}
		}
		dotted.sort((a, b) -> b.length() - a.length());
		StringBuilder src = new StringBuilder();
		Matcher literal = LITERAL.matcher(formula);
		int at = 0;
		while (at <= formula.length()) {
			boolean found = literal.find();
			String code = formula.substring(at, found ? literal.start() : formula.length());
			for (String name : dotted) {
				String path = Pattern.quote(name).replace(".", "\\E\\s*\\.\\s*\\Q");
				code = code.replaceAll("(?<![\\w$@.])" + path + "(?![\\w$@]|\\s*\\.)", Matcher.quoteReplacement(flatNames.get(name)));
			}
			src.append(code).append(found ? literal.group() : "");
			at = found ? literal.end() : formula.length() + 1;
		}
		return new Expr(JEXL.createScript(src.toString()), flatNames);
	}

	/** Evaluates the formula over the variables; the function library of the stand-in is empty, so udfs go unused. */
	public static Object execExcelFormula(Expr expr, Map<String, Object> variables, BOSUDFunction[] udfs) {
		return expr.execute(variables == null ? new HashMap<>() : variables);
	}

	/** Reads a Date, a number of milliseconds or a yyyy-MM-dd[ HH:mm:ss] text; null stays null. */
	public static Date toDate(Object value) {
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String text = value.toString().trim().replace('T', ' ');
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + value, e);
		}
	}

	/** JEXL arithmetic that compares a Date with a date text or a number by milliseconds. */
	public static class DateArithmetic extends JexlArithmetic {

		public DateArithmetic(boolean strict) {
			super(strict);
		}

		public DateArithmetic(boolean strict, MathContext context, int scale) {
			super(strict, context, scale);
		}

		private static Object millis(Object value, Object other) {
			if (!(value instanceof Date) && !(other instanceof Date) || value == null) {
				return value;
			}
			return toDate(value).getTime();
		}

		@Override
		public boolean equals(Object left, Object right) {
			return super.equals(millis(left, right), millis(right, left));
		}

		@Override
		public boolean lessThan(Object left, Object right) {
			return super.lessThan(millis(left, right), millis(right, left));
		}

		@Override
		public boolean greaterThan(Object left, Object right) {
			return super.greaterThan(millis(left, right), millis(right, left));
		}

		@Override
		public boolean lessThanOrEqual(Object left, Object right) {
			return super.lessThanOrEqual(millis(left, right), millis(right, left));
		}

		@Override
		public boolean greaterThanOrEqual(Object left, Object right) {
			return super.greaterThanOrEqual(millis(left, right), millis(right, left));
		}
	}
}
