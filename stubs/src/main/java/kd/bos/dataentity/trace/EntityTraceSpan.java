/* Stand-in for the platform's trace span: records nothing. */
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
	public boolean isRealtime() {
		return false;
	}

	public void addTag(String key, String value) {
	}

	@Override
	public void close() {
	}
}
