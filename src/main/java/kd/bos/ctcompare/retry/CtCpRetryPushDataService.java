/*
 * Last link of the retry chain: pushes pending retry bills through the scheme's configured sync
 * rule and records the outcome. Bills with no try user go first, pushed without one; each
 * operator's group then goes separately with that operator as try user. Within a group the
 * selected bills are split into batches, each batch is pushed, and results are gathered across
 * batches. Retry rows then get S or F, and the source entity's compare table is marked S for the
 * successful ids only.
 */
package kd.bos.ctcompare.retry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctbotp.batch.CtConverBatchFactory;
import kd.bos.ctbotp.batch.ICtConvertBatchService;
import kd.bos.ctcompare.cptable.CtCpTableUtils;
import kd.bos.ctcompare.entity.retry.CtCpBillReTry;
import kd.bos.ctcompare.enums.CtCpBillReTryStatus;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.service.task.CtCpBillTaskService;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class CtCpRetryPushDataService implements ICtCpRetryService {

	private final static String FORMID_BILLRETRY = "bos_ctcp_retry";

	@Override
	public void tryPushData(List<CtCpBillReTry> noTryUserBills, Map<Long, List<CtCpBillReTry>> groupByOpUserMap,
			CtCpRuleMetadata ctCpRuleMetadata) {
		batchPush(noTryUserBills, groupByOpUserMap, ctCpRuleMetadata);
	}

	private void batchPush(List<CtCpBillReTry> noTryUserBills, Map<Long, List<CtCpBillReTry>> groupByOpUserMap,
			CtCpRuleMetadata ctCpRuleMetadata) {
		// 加载下推规则
		String ruleId = ctCpRuleMetadata.getRuleElement().getCtCpAutoCpsConfig().getSyncRule();
		// The convert rule is loaded once and shared by every group pushed below.
		CtConvertRuleMetadata ctConvertRuleMetadata = CtConvertMetaServiceHelper.loadMeta(ruleId, true);

		// 先下推无尝试人的数据,再按操作人分组下推
		push(noTryUserBills, ctConvertRuleMetadata, null, ctCpRuleMetadata);
		if (MapUtils.isNotEmpty(groupByOpUserMap)) {
			for (Map.Entry<Long, List<CtCpBillReTry>> entry : groupByOpUserMap.entrySet()) {
				Long opUserId = entry.getKey();
				List<CtCpBillReTry> ctCpBillReTries = entry.getValue();
				push(ctCpBillReTries, ctConvertRuleMetadata, opUserId, ctCpRuleMetadata);
			}
		}
	}

	private void push(List<CtCpBillReTry> ctCpBillReTries, CtConvertRuleMetadata ctConvertRuleMetadata, Long opUserId,
			CtCpRuleMetadata ctCpRuleMetadata) {
		// Null or empty groups are skipped, so such a group causes no push and no status update.
		if (CollectionUtils.isEmpty(ctCpBillReTries)) {
			return;
		}
		CtPushArgs args = new CtPushArgs();
		setParams(ctCpBillReTries, args, ctConvertRuleMetadata, opUserId);

		// 将选中数据分批
		ICtConvertBatchService iCtConvertBatchService = CtConverBatchFactory.getCtConvertBatchService(args);
		List<List<ListSelectedRow>> batchData = iCtConvertBatchService.batch();
		// 分批构建参数下推
		List<Long> successIds = new ArrayList<>(16);
		Map<Long, String> failedMap = new HashMap<>(16);
		for (List<ListSelectedRow> selectedRows : batchData) {
			// 重置参数,定义选中的数据
			CtPushArgs ctPushArgs = CtPushArgs.copyAndSet(args, selectedRows);
			// 调用下推接口
			CtConvertOperationResult ctConvertOperationResult = CtConvertServiceHelper.ctPush(ctPushArgs);
			// 结果收集
			CtCpRetryServiceHelper.collectRst(selectedRows, ctConvertOperationResult, failedMap, successIds);
		}
		// 根据下推结果更新记录状态,失败的记录写入失败原因
		for (CtCpBillReTry ctCpBillReTry : ctCpBillReTries) {
			// Example: bills 1, 2, 3 with successes 1 and 3 leave 1 and 3 as S, and 2 as F with
			// its text from failedMap, which may be null or empty.
			if (successIds.contains(ctCpBillReTry.getBillId())) {
				ctCpBillReTry.setStatus(CtCpBillReTryStatus.S.name());
			} else {
				ctCpBillReTry.setStatus(CtCpBillReTryStatus.F.name());
				ctCpBillReTry.setDesc_tag(failedMap.get(ctCpBillReTry.getBillId()));
			}
		}
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(FORMID_BILLRETRY);
		CtCpBillReTryService.updateBillReTryTask(ctCpBillReTries, mainEntityType);
		MainEntityType sourceEntityType = EntityMetadataCache
				.getDataEntityType(ctConvertRuleMetadata.getRuleElement().getSourceEntityNumber());
		// Only successful source bills have their try status changed in the compare table; failed
		// ones are left as they were there.
		CtCpBillTaskService.updateTryStatus(sourceEntityType.getDBRouteKey(),
				CtCpTableUtils.getCtCpTableName(sourceEntityType), sourceEntityType.getName(),
				ctCpRuleMetadata.getRuleElement().getId(), successIds, CtCpBillReTryStatus.S.name());
	}

	private void setParams(List<CtCpBillReTry> ctCpBillReTries, CtPushArgs args,
			CtConvertRuleMetadata ctConvertRuleMetadata, Long opUserId) {
		// Route and target come from the convert rule; the push is forward, marked as an automatic
		// retry, with checkPushAgain enabled.
		args.setRuleId(ctConvertRuleMetadata.getId());
		args.setSyncType(SyncTypeEnum.FORWARD.getValue());
		args.setTargetEntityNumber(ctConvertRuleMetadata.getRuleElement().getTargetEntityNumber());
		args.setSourceEntityNumber(ctConvertRuleMetadata.getRuleElement().getSourceEntityNumber());
		args.settTenantCode(ctConvertRuleMetadata.getRuleElement().getTargetTenant());
		args.settAccountId(ctConvertRuleMetadata.getRuleElement().getTargetDataCenter());
		args.setCheckPushAgain(true);
		args.setSourceOperate(SourceOperateEnum.AUTOTRY.getValue());
		// 选中数据待发送数据
		List<ListSelectedRow> listSelectedRows = new ArrayList<>(16);
		for (CtCpBillReTry ctCpBillReTry : ctCpBillReTries) {
			ListSelectedRow listSelectedRow = new ListSelectedRow();
			// Each retry entry becomes one selected row keyed by its source bill id, the id
			// collectRst maps results back to.
			listSelectedRow.setPrimaryKeyValue(ctCpBillReTry.getBillId());
			listSelectedRows.add(listSelectedRow);
		}
		args.setSelectedRows(listSelectedRows);
		args.setAutoTry(true);
		// Null for the no-try-user group, which leaves the try user unset.
		if (opUserId != null) {
			args.setTryUser(opUserId);
		}
	}
}
