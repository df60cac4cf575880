/* Stand-in for the platform's entity tracer: hands out no-op spans. */
package kd.bos.dataentity.trace;

public class EntityTracer {
	public static EntityTraceSpan create(String serviceName, String methodName, EntityTraceHint hint) {
		return new EntityTraceSpan();
	}
}
