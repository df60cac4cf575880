/* Stand-in for the platform's string utilities. */
package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Null is blank; any other value is blank when its text is. */
	public static boolean isNotBlank(Object o) {
		return o != null && !isBlank(o.toString());
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isNumeric(String s) {
		if (s == null || s.isEmpty())
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String join(Object[] array, String separator) {
		if (array == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				sb.append(separator);
			if (array[i] != null)
				sb.append(array[i]);
		}
		return sb.toString();
	}

	public static String join(Iterable<?> items, String separator) {
		if (items == null)
			return null;
		List<Object> list = new ArrayList<>();
		items.forEach(list::add);
		return join(list.toArray(), separator);
	}

	/** Splits at any of the separator characters (not a regex); empty tokens are dropped. */
	public static String[] split(String str, String separatorChars) {
		if (str == null)
			return null;
		List<String> parts = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (separatorChars.indexOf(c) >= 0) {
				if (cur.length() > 0)
					parts.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		if (cur.length() > 0)
			parts.add(cur.toString());
		return parts.toArray(new String[0]);
	}
}
