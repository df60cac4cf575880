/*
 * Declares the steps of a bill retry handler that is chained through setNextHandler: starting a
 * retry, looping over one scheme's records, assigning operator users and pushing bills grouped by
 * operator. Every method defaults to doing nothing.
 */
package kd.bos.ctcompare.retry;

import java.util.List;
import java.util.Map;

import kd.bos.ctcompare.entity.retry.CtCpBillReTry;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;

public interface ICtCpRetryService {
    // 下一个责任链
    default void setNextHandler(ICtCpRetryService nextHandler) {
    }
    // 执行重试逻辑
    default void startTry() {
    }
    // 循环处理一个方案的单据
    default void loopCpSchemeRecord() {
    }
    // 设置重试的操作者OpUser
    default void setTryUser(List<CtCpBillReTry> ctCpBillReTries, CtCpRuleMetadata ctCpRuleMetadata) {
    }
    // 根据OpUser，推送业务单据 MQ 到队列，所有用户的处理者消费MQ，处理业务数据
    default void tryPushData(List<CtCpBillReTry> noTryUserBills, Map<Long, List<CtCpBillReTry>> groupByOpUserMap, CtCpRuleMetadata ctCpRuleMetadata) {
    }
}
