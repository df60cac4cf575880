/* Stand-in for the platform's configuration: reads the project's registration file (queues, message types, services, OpenAPI controllers). */
package kd.bos.mq;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class PlatformRegistration {
	private static Properties props;

	private PlatformRegistration() {
	}

	/** The value registered under key (trimmed), or null. */
	public static synchronized String get(String key) {
		if (props == null) {
			Properties p = new Properties();
			try (InputStream in = PlatformRegistration.class.getClassLoader().getResourceAsStream("platform-registration.properties")) {
				if (in != null) {
					p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			props = p;
		}
		String value = props.getProperty(key);
		return value == null ? null : value.trim();
	}

	/** A new instance, by its no-arg constructor, of the class registered under key. */
	public static Object newInstance(String key) {
		String cls = get(key);
		if (cls == null) {
			throw new IllegalStateException("Nothing is registered for " + key);
		}
		try {
			return Class.forName(cls).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + cls, e);
		}
	}
}
