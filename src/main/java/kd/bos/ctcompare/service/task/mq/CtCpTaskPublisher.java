/*
 * Publishes CtCpDoTaskArgs, the type CtCpTaskConsumer expects, through one static MQ publisher for
 * queue kd.bos.ctcompare.ctcptask under "bos".
 */
package kd.bos.ctcompare.service.task.mq;

import java.util.Objects;

import kd.bos.ctcompare.entity.CtCpDoTaskArgs;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 任务报文消息生产者
 *
 */
public class CtCpTaskPublisher {
    private static final Log log = LogFactory.getLog(CtCpTaskPublisher.class);

    private static MessagePublisher ctCpTaskMessagePublisher =
            MQFactory.get().createSimplePublisher("bos", "kd.bos.ctcompare.ctcptask");

    public static void publishMessage(CtCpDoTaskArgs message) {

        // A null message fails here with a localized message, before serialization or publishing.
        Objects.requireNonNull(message, ResManager.loadKDString("message不能为空。", "CtCpTaskPublisher_1", "bos-ctcompare-mservice"));

        // Serialized only for logging; publish receives the object itself.
        String msgStr = SerializationUtils.toJsonString(message);

        log.info("发送 ctSaveMessage 到 MQ 消息内容如下：" + msgStr);

        ctCpTaskMessagePublisher.publish(message);
    }
}
