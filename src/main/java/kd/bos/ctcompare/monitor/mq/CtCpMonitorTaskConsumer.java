/*
 * Handles monitor-task messages. It reads the JSON body into CtCpMonitorTaskArgs, logs the task
 * id, and passes the whole argument object to a CtCpSchemeServiceImpl that runs through
 * CtCpInvoker.
 */
package kd.bos.ctcompare.monitor.mq;

import kd.bos.ctcompare.entity.monitor.CtCpMonitorTaskArgs;
import kd.bos.ctcompare.monitor.command.CtCpInvoker;
import kd.bos.ctcompare.monitor.cp.CtCpSchemeServiceImpl;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.svc.mq.CtMqCommonArgs;
import kd.bos.svc.mq.ICtMqService;

public class CtCpMonitorTaskConsumer implements ICtMqService {

    private Log logger = LogFactory.getLog(CtCpMonitorSummaryConsumer.class);

    @Override
    public void consumer(CtMqCommonArgs ctMqCommonArgs) {
        logger.info("开始消费执行统计数据任务.......");
        CtCpMonitorTaskArgs ctCpMonitorTaskArgs = SerializationUtils.fromJsonString(ctMqCommonArgs.getMessage(),CtCpMonitorTaskArgs.class);
        logger.info("开始消费执行统计数据任务，任务号："+ctCpMonitorTaskArgs.getMonitorTaskId());
        // Unlike the summary consumer, this passes the full deserialised arguments to the command
        // rather than selected fields.
        CtCpInvoker.execute(new CtCpSchemeServiceImpl(ctCpMonitorTaskArgs));
    }

}
