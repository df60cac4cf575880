/* Stand-in for the platform's log factory: warnings and errors go to stderr, info stays quiet. */
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> cls) {
		String name = cls.getSimpleName();
		return new Log() {
			public void info(String message) {
			}

			public void info(String pattern, Object... args) {
			}

			public void warn(String message) {
				System.err.println("WARN " + name + ": " + message);
			}

			public void error(Throwable t) {
				error("", t);
			}

			public void error(String message, Throwable t) {
				System.err.println("ERROR " + name + ": " + message + " " + t);
			}
		};
	}
}
