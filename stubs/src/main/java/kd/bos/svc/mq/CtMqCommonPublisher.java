/* Stand-in for the platform's common cross-tenant MQ: queues a typed message for the consumer registered for its type. */
package kd.bos.svc.mq;

import kd.bos.mq.MQFactory;

public class CtMqCommonPublisher {
	public static void publishMessage(CtMqCommonArgs args) {
		MQFactory.enqueue("mq.type." + args.getType(), args);
	}
}
