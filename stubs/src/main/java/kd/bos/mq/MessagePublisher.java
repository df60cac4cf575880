/* Stand-in for the platform's MQ: publishes to one simple queue. */
package kd.bos.mq;

public interface MessagePublisher {
	void publish(Object message);
}
