/* Stand-in for the platform's exception: an error code formatted with its arguments. */
package kd.bos.exception;

import java.util.IllegalFormatException;

public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KDException(ErrorCode code, Object... args) {
		this(null, code, args);
	}

	public KDException(Throwable cause, ErrorCode code, Object... args) {
		super(format(code.getMessage(), args), cause);
	}

	KDException(String message) {
		super(message);
	}

	private static String format(String pattern, Object[] args) {
		try {
			return String.format(pattern, args);
		} catch (IllegalFormatException e) {
			return pattern;
		}
	}
}
