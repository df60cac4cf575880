/* Stand-in for the platform's login-side JSON serialization helper: the same JSON as the data-entity one. */
package kd.bos.login.actions;

public class SerializationUtils {
	public static String toJsonString(Object obj) {
		return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(obj);
	}

	public static <T> T fromJsonString(String json, Class<T> cls) {
		return kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(json, cls);
	}
}
