/* Stand-in for the platform's log. */
package kd.bos.logging;

public interface Log {
	void info(String message);

	void info(String pattern, Object... args);

	void warn(String message);

	void error(Throwable t);

	void error(String message, Throwable t);
}
