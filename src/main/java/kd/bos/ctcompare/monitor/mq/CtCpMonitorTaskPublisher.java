/*
 * Serialises CtCpMonitorTaskArgs to JSON and publishes it under the CT_MQ_MONITORTASK service
 * type, the type CtCpMonitorTaskConsumer reads back.
 */
package kd.bos.ctcompare.monitor.mq;

import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskArgs;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.svc.mq.CtMqCommonArgs;
import kd.bos.svc.mq.CtMqCommonPublisher;
import kd.bos.svc.mq.CtMqServiceEnum;

public class CtCpMonitorTaskPublisher {

    public static void publishMessage(CtCpMonitorTaskArgs message) {
        CtMqCommonArgs ctMqCommonArgs = CtMqCommonArgs.build(CtMqServiceEnum.CT_MQ_MONITORTASK.getType(), SerializationUtils.toJsonString(message));
        CtMqCommonPublisher.publishMessage(ctMqCommonArgs);
    }

}
