/*
 * Consumes bill task messages: it casts the body to CtCpBillTaskArgs and runs doCtCpBillTask on a
 * new CtCpTaskEngine. Every path ends in an acknowledgement, so a null body, a bad cast or an
 * engine failure is logged and acknowledged.
 */
package kd.bos.ctcompare.service.task.mq;

import kd.bos.ctcompare.entity.CtCpBillTaskArgs;
import kd.bos.ctcompare.service.task.CtCpTaskEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;

/**
 * 单据对比任务消息消费者
 *
 */
public class CtCpBillTaskConsumer implements MessageConsumer {

    private Log logger = LogFactory.getLog(CtCpBillTaskConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {

        try {
            logger.info("接收到消息：message:" + body + " resend:" + resend);

            if (body == null) {
                logger.warn("报告消息体为空，退出消费。body：" + body);
                return;
            }

            logger.info("开始消费执行数据协同保存服务.......");
            // A body of another type throws ClassCastException here, which the catch below logs.
            CtCpBillTaskArgs ctCpBillTaskArgs = (CtCpBillTaskArgs) body;
            logger.info("开始消费单据任务，批次号：" + ctCpBillTaskArgs.getBatchNo());
            CtCpTaskEngine ctCpTaskEngine = new CtCpTaskEngine();
            ctCpTaskEngine.doCtCpBillTask(ctCpBillTaskArgs);

        } catch (Exception e) {

            logger.error(e);
        } finally {
            // This runs even after the early return for a null body.
            acker.ack(messageId);
        }
    }
}
