/* Stand-in for the platform's MQ: acknowledges a delivered message. */
package kd.bos.mq;

public interface MessageAcker {
	void ack(String messageId);
}
