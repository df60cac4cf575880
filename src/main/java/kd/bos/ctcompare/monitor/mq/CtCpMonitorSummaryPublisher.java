/*
 * Serialises CtCpMonitorlSummaryArgs to JSON and publishes it under the CT_MQ_MONITORSUMMARY
 * service type. CtCpMonitorSummaryConsumer reads this message back into the same class.
 */
package kd.bos.ctcompare.monitor.mq;

import kd.bos.ctcompare.entity.monitor.CtCpMonitorlSummaryArgs;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.svc.mq.CtMqCommonArgs;
import kd.bos.svc.mq.CtMqCommonPublisher;
import kd.bos.svc.mq.CtMqServiceEnum;

public class CtCpMonitorSummaryPublisher {

    public static void publishMessage(CtCpMonitorlSummaryArgs message) {
        CtMqCommonArgs ctMqCommonArgs = CtMqCommonArgs.build(CtMqServiceEnum.CT_MQ_MONITORSUMMARY.getType(), SerializationUtils.toJsonString(message));
        CtMqCommonPublisher.publishMessage(ctMqCommonArgs);
    }

}
