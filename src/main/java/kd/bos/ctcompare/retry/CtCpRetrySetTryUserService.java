/*
 * Chooses which operator each retry push runs as. It looks up the source sync logs of a batch and
 * keeps the event-sourced logs of the scheme's sync rule that name an operator. It takes the
 * newest of these per bill, then splits the batch into bills with no operator and groups of bills
 * per operator, handing both to the next handler in one call.
 */
package kd.bos.ctcompare.retry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ctcompare.entity.retry.CtCpBillReTry;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.servicehelper.CtSyncLogServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class CtCpRetrySetTryUserService implements ICtCpRetryService {

	private ICtCpRetryService nextHandler;

	@Override
	public void setNextHandler(ICtCpRetryService nextHandler) {
		this.nextHandler = nextHandler;
	}

	@Override
	public void setTryUser(List<CtCpBillReTry> ctCpBillReTries, CtCpRuleMetadata ctCpRuleMetadata) {
		if (CollectionUtils.isEmpty(ctCpBillReTries)) {
			return;
		}
		List<Long> billIds = ctCpBillReTries.stream().map(billReTry -> billReTry.getBillId())
				.collect(Collectors.toList());
		// When the rule element or its auto config is absent, or no sync rule is set, the batch
		// ends here without calling the next handler.
		if (ctCpRuleMetadata.getRuleElement() != null
				&& ctCpRuleMetadata.getRuleElement().getCtCpAutoCpsConfig() != null) {
			if (StringUtils.isEmpty(ctCpRuleMetadata.getRuleElement().getCtCpAutoCpsConfig().getSyncRule())) {
				return;
			}
			// 按单据查询同步日志,取最近一次事件下推且存在操作人的日志作为尝试下推人
			String syncRuleId = ctCpRuleMetadata.getRuleElement().getCtCpAutoCpsConfig().getSyncRule();
			// 分为两批,一批为无操作人需要下推的数据,一批为有操作人的数据
			List<CtCpBillReTry> noTryUserBills = new ArrayList<>(16);
			List<SyncLog> syncLogs = CtSyncLogServiceHelper.getSSyncLogsBySbillIds(billIds);
			// With no logs at all, the whole batch goes on as no-try-user bills.
			if (CollectionUtils.isEmpty(syncLogs)) {
				noTryUserBills = ctCpBillReTries;
				this.nextHandler.tryPushData(noTryUserBills, null, ctCpRuleMetadata);
				return;
			}
			// 过滤出指定下推规则,事件下推来源且存在操作人的数据
			syncLogs = syncLogs.stream()
					.filter(syncLog -> syncLog.getRuleId().equals(syncRuleId) && syncLog.getOpUser() != null
							&& syncLog.getOpUser().longValue() != 0
							&& SourceOperateEnum.EVENT.getValue().equals(syncLog.getSourceOperate()))
					.collect(Collectors.toList());
			// 如果未查到该数据,直接扔到无尝试人的数据即可
			if (CollectionUtils.isEmpty(syncLogs)) {
				noTryUserBills = ctCpBillReTries;
				this.nextHandler.tryPushData(noTryUserBills, null, ctCpRuleMetadata);
				return;
			}
			// 分别根据单据取日志id最大的一条,id越大,代表越新
			Map<Long, SyncLog> result = syncLogs.stream()
					.collect(Collectors.groupingBy(SyncLog::getSbillId, Collectors.collectingAndThen(
							Collectors.maxBy(Comparator.comparing(SyncLog::getId)), optional -> optional.orElseThrow(() -> new RuntimeException("null err")))));
			Map<Long, Long> tryUserMap = new HashMap<>(16);
			for (Map.Entry<Long, SyncLog> entry : result.entrySet()) {
				tryUserMap.put(entry.getValue().getSbillId(), entry.getValue().getOpUser());
			}
			// Entries whose bill has no operator in tryUserMap form the no-try-user list; the rest
			// are grouped by operator below.
			Map<Long, List<CtCpBillReTry>> groupByOpUserMap = new HashMap<>(16);
			// 去除有操作人的数据
			noTryUserBills = ctCpBillReTries.stream().filter(billReTry -> !tryUserMap.containsKey(billReTry.getBillId()))
					.collect(Collectors.toList());
			// Example: bills 10 and 11 with operator 7 and bill 12 with operator 8 give {7: [10,
			// 11], 8: [12]}.
			for (Map.Entry<Long, Long> entry : tryUserMap.entrySet()) {
				List<CtCpBillReTry> billReTries = ctCpBillReTries.stream()
						.filter(billReTry -> billReTry.getBillId().equals(entry.getKey())).collect(Collectors.toList());
				if (CollectionUtils.isEmpty(billReTries)) {
					continue;
				}
				// 将下推人相同的单据集合到同一集合
				if (groupByOpUserMap.containsKey(entry.getValue())) {
					groupByOpUserMap.get(entry.getValue()).addAll(billReTries);
				} else {
					groupByOpUserMap.put(entry.getValue(), billReTries);
				}
			}

			// noTryUserBills may be empty here, and in that case push skips it.
			this.nextHandler.tryPushData(noTryUserBills, groupByOpUserMap, ctCpRuleMetadata);
		}
	}
}
