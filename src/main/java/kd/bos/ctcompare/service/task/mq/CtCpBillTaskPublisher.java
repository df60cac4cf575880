/*
 * Publishes CtCpBillTaskArgs, the type CtCpBillTaskConsumer casts its body to, through one MQ
 * publisher for queue kd.bos.ctcompare.ctcpbillbatchtask under "bos".
 */
package kd.bos.ctcompare.service.task.mq;

import java.util.Objects;

import kd.bos.ctcompare.entity.CtCpBillTaskArgs;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 单据对比任务消息生产者
 *
 */
public class CtCpBillTaskPublisher {
    private static final Log log = LogFactory.getLog(CtCpBillTaskPublisher.class);

    /**
     * Created once at class load and shared by all calls.
     */
    private static MessagePublisher ctCpBillTaskMessagePublisher =
            MQFactory.get().createSimplePublisher("bos", "kd.bos.ctcompare.ctcpbillbatchtask");

    public static void publishMessage(CtCpBillTaskArgs message) {
        log.info("发送单据任务消息，批次号：" + message.getBatchNo());

        Objects.requireNonNull(message, ResManager.loadKDString("message不能为空。", "CtCpBillTaskPublisher_1", "bos-ctcompare-mservice"));

        // The JSON text is used only for the log line; the object itself is what gets published.
        String msgStr = SerializationUtils.toJsonString(message);

        log.info("发送 ctSaveMessage 到 MQ 消息内容如下：" + msgStr);

        ctCpBillTaskMessagePublisher.publish(message);
    }
}
