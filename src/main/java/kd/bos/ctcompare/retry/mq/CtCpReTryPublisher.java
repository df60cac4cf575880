/*
 * Wraps a CtCpReTryArgs as JSON in a message typed CT_MQ_RETRY and publishes it; CtCpReTryConsumer
 * parses that same JSON back into CtCpReTryArgs.
 */
package kd.bos.ctcompare.retry.mq;

import kd.bos.ctcompare.entity.retry.CtCpReTryArgs;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.svc.mq.CtMqCommonArgs;
import kd.bos.svc.mq.CtMqCommonPublisher;
import kd.bos.svc.mq.CtMqServiceEnum;

public class CtCpReTryPublisher {
    public static void publishMessage(CtCpReTryArgs message) {
        CtMqCommonArgs ctMqCommonArgs = CtMqCommonArgs.build(CtMqServiceEnum.CT_MQ_RETRY.getType(),
                SerializationUtils.toJsonString(message));
        CtMqCommonPublisher.publishMessage(ctMqCommonArgs);
    }
}
