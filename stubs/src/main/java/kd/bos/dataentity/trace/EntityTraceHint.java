/* Stand-in for the platform's trace hint. */
package kd.bos.dataentity.trace;

public class EntityTraceHint {
	public EntityTraceHint(boolean realtime) {
	}
}
