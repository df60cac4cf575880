/* Stand-in for the platform's resource manager: returns the default text. */
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String defaultText, String resKey, String project, Object... args) {
		return defaultText;
	}
}
