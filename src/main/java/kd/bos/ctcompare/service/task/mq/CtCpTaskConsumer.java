/*
 * Consumes task messages: it casts the body to CtCpDoTaskArgs and runs doCtCpTask on a new
 * CtCpTaskEngine. Any exception is only logged. The message is acknowledged on every path,
 * including an empty body.
 */
package kd.bos.ctcompare.service.task.mq;

import kd.bos.ctcompare.entity.CtCpDoTaskArgs;
import kd.bos.ctcompare.service.task.CtCpTaskEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;

/**
 * 对比任务消息消费者
 *
 */
public class CtCpTaskConsumer implements MessageConsumer {

    private Log logger = LogFactory.getLog(CtCpTaskConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {

        try {
            logger.info("接收到消息：message:" + body + " resend:" + resend);

            if (body == null) {
                logger.warn("报告消息体为空，退出消费。body：" + body);
                return;
            }

            logger.info("开始消费执行对比任务消费服务.......");
            // A body of another type throws ClassCastException, which is caught and logged like an
            // engine failure.
            CtCpDoTaskArgs ctCpDoTaskArgs = (CtCpDoTaskArgs) body;
            CtCpTaskEngine ctCpTaskEngine = new CtCpTaskEngine();
            ctCpTaskEngine.doCtCpTask(ctCpDoTaskArgs);

        } catch (Exception e) {

            logger.error(e);
        } finally {
            // Runs after the early return as well.
            acker.ack(messageId);
        }
    }
}
