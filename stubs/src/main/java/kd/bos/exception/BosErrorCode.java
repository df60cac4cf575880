/* Stand-in for the platform's error codes. */
package kd.bos.exception;

public class BosErrorCode {
	public static final ErrorCode fieldNotExist = new ErrorCode("fieldNotExist", "Entity %s has no field %s.");
	public static final ErrorCode expressionParseFailed = new ErrorCode("expressionParseFailed", "Expression parse failed: %s");
	public static final ErrorCode sQLException = new ErrorCode("sQLException", "SQL failed: %s");
}
