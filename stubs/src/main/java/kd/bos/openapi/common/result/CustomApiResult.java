/* Stand-in for the platform's OpenAPI: the result envelope, serialized as {errorCode, status, data, message}. */
package kd.bos.openapi.common.result;

public class CustomApiResult<T> {
	private String errorCode;
	private Boolean status;
	private T data;
	private String message;

	public static <T> CustomApiResult<T> success(T data) {
		CustomApiResult<T> result = new CustomApiResult<>();
		result.errorCode = "0";
		result.status = Boolean.TRUE;
		result.data = data;
		return result;
	}

	public static <T> CustomApiResult<T> fail(String errorCode, String message) {
		CustomApiResult<T> result = new CustomApiResult<>();
		result.errorCode = errorCode;
		result.status = Boolean.FALSE;
		result.message = message;
		return result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Boolean getStatus() {
		return status;
	}

	public T getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}
}
