/*
 * Stand-in for the platform's MQ. Publishing only queues the message with a copy of the publisher's
 * RequestContext; deliverAll() hands the queued messages, simple queues and common MQ alike, to
 * their registered consumers one at a time in FIFO order.
 */
package kd.bos.mq;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.svc.mq.CtMqCommonArgs;
import kd.bos.svc.mq.ICtMqService;

public class MQFactory {
	private static final MQFactory INSTANCE = new MQFactory();
	private static final Queue<Message> QUEUE = new ConcurrentLinkedQueue<>();
	private static final AtomicLong SEQ = new AtomicLong();
	private static final Log log = LogFactory.getLog(MQFactory.class);

	public static MQFactory get() {
		return INSTANCE;
	}

	public MessagePublisher createSimplePublisher(String region, String queueName) {
		return message -> enqueue("mq.queue." + queueName, message);
	}

	/** Stand-in: queues body for the consumer registered under key (mq.queue.* or mq.type.*). */
	public static void enqueue(String key, Object body) {
		RequestContext current = RequestContext.get();
		RequestContext copy = null;
		if (current != null) {
			copy = RequestContext.copyAndSet(current);
			RequestContext.set(current);
		}
		QUEUE.add(new Message(key, body, copy, "msg-" + SEQ.incrementAndGet()));
	}

	/**
	 * Stand-in hook: delivers queued messages, including those published meanwhile, until none is
	 * left, each under its publisher's context; returns how many were delivered.
	 */
	public static int deliverAll() {
		RequestContext caller = RequestContext.get();
		int count = 0;
		try {
			Message m;
			while ((m = QUEUE.poll()) != null) {
				if (m.context == null) {
					RequestContext.set(null);
				} else {
					RequestContext.copyAndSet(m.context);
				}
				count++;
				try {
					Object consumer = PlatformRegistration.newInstance(m.key);
					if (consumer instanceof MessageConsumer) {
						((MessageConsumer) consumer).onMessage(m.body, m.id, false, id -> { });
					} else {
						((ICtMqService) consumer).consumer((CtMqCommonArgs) m.body);
					}
				} catch (RuntimeException e) {
					log.error("Consumer of " + m.key + " failed on message " + m.id, e);
				}
			}
		} finally {
			RequestContext.set(caller);
		}
		return count;
	}

	private static final class Message {
		final String key;
		final Object body;
		final RequestContext context;
		final String id;

		Message(String key, Object body, RequestContext context, String id) {
			this.key = key;
			this.body = body;
			this.context = context;
			this.id = id;
		}
	}
}
