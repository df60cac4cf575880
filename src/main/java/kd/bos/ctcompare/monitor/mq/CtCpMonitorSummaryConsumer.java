/*
 * Handles monitor-summary messages from the queue. It reads the JSON message body into
 * CtCpMonitorlSummaryArgs and then runs a CtCpSummaryEngineImpl through CtCpInvoker.
 */
package kd.bos.ctcompare.monitor.mq;

import kd.bos.ctcompare.entity.monitor.CtCpMonitorlSummaryArgs;
import kd.bos.ctcompare.monitor.command.CtCpInvoker;
import kd.bos.ctcompare.monitor.summary.CtCpSummaryEngineImpl;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.svc.mq.CtMqCommonArgs;
import kd.bos.svc.mq.ICtMqService;

public class CtCpMonitorSummaryConsumer implements ICtMqService {

    @Override
    public void consumer(CtMqCommonArgs ctMqCommonArgs) {
        CtCpMonitorlSummaryArgs ctCpMonitorlSummaryArgs = SerializationUtils.fromJsonString(ctMqCommonArgs.getMessage(),CtCpMonitorlSummaryArgs.class);
        // Only the monitor task id and the monitor scheme from the message reach the summary
        // engine.
        CtCpInvoker.execute(new CtCpSummaryEngineImpl(ctCpMonitorlSummaryArgs.getMonitorTaskId(),ctCpMonitorlSummaryArgs.getMonitorScheme()));
    }

}
