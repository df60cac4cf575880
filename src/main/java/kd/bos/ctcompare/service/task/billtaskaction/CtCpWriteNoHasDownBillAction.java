/*
 * After a comparison, publishes a retry message listing the source bills for which no downstream
 * bill was found. It proceeds only when the rule has an auto-compare config with both a sync rule
 * and an auto-compare plan, and when the report holds at least one such bill id. Any missing piece
 * ends the action without error.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import java.util.List;

import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.report.CtCpReport;
import kd.bos.ctcompare.entity.retry.CtCpReTryArgs;
import kd.bos.ctcompare.retry.mq.CtCpReTryPublisher;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 对比完毕后，如果在下游系统没有查询到单据，发布重试消息
 */
public class CtCpWriteNoHasDownBillAction extends AbstractCpBillTaskAction{


    private static final Log logger = LogFactory.getLog(CtCpWriteNoHasDownBillAction.class);

    public CtCpWriteNoHasDownBillAction(CtCpBillTaskContext context,CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        super(context,ctCpBillTaskResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();

        //如果没配置自动对比同步，不需要后面的处理
        if(context.getCtCpRuleElement().getCtCpAutoCpsConfig() == null
                || StringUtils.isBlank(context.getCtCpRuleElement().getCtCpAutoCpsConfig().getSyncRule())){
            return;
        }

        //如果没有配置自动对比计划，不需要后面的处理
        if(StringUtils.isBlank(context.getCtCpRuleElement().getCtCpAutoCpsConfig().getAutoCpsPlan())){
            return;
        }

        CtCpReport ctCpReport = ctCpBillTaskResultManage.getCtCpReport();
        if(ctCpReport == null){
            return;
        }
        List<Long> noHasDownBillIds = ctCpReport.getNoHasDownBillIds();
        if(CollectionUtils.isEmpty(noHasDownBillIds)){
            return;
        }
        // A single message carries the rule's comparison scheme id and the whole list of unmatched
        // ids, so one retry covers every such bill in this batch.
        CtCpReTryArgs ctCpReTryArgs = new CtCpReTryArgs();
        ctCpReTryArgs.setCpScheme(context.getCtCpRuleElement().getId());
        ctCpReTryArgs.setBillIds(noHasDownBillIds);
        CtCpReTryPublisher.publishMessage(ctCpReTryArgs);
    }
}
