/* Stand-in for the platform's common cross-tenant MQ: consumer of one message type. */
package kd.bos.svc.mq;

public interface ICtMqService {
	void consumer(CtMqCommonArgs args);
}
