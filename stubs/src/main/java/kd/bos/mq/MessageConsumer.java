/* Stand-in for the platform's MQ: consumer of a simple queue, registered in the project's registration file. */
package kd.bos.mq;

public interface MessageConsumer {
	void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);
}
