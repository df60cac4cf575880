/*
 * Wires the retry handlers into a chain and holds the result collection used by the push step.
 * autoPushCpData links the start, record loop, try-user assignment and push handlers in that
 * order. The links must be set before startTry, because each handler calls its successor directly.
 */
package kd.bos.ctcompare.retry;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.datamodel.ListSelectedRow;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class CtCpRetryServiceHelper {

	/**
	 * 任务调度入口
	 *
	 */
	public static void autoPushCpData(String cpSchemeId) {
		// 起始入口
		ICtCpRetryService start = new CtCpStartAutoTryService();
		// 遍历比对方案的重试记录
		ICtCpRetryService loopCpSchemeRecord = new CtCpRetryLoopCpSchemeRecordService(cpSchemeId);
		// 设置尝试下推人
		ICtCpRetryService setOpUser = new CtCpRetrySetTryUserService();
		// 下推数据
		ICtCpRetryService pushData = new CtCpRetryPushDataService();
		start.setNextHandler(loopCpSchemeRecord);
		loopCpSchemeRecord.setNextHandler(setOpUser);
		setOpUser.setNextHandler(pushData);
		// 开始重试
		start.startTry();
	}

	/**
	 * 结果收集
	 *
	 * @param selectedRows
	 * @param ctConvertOperationResult
	 * @param failedMap
	 * @param successIds
	 */
	public static void collectRst(List<ListSelectedRow> selectedRows, CtConvertOperationResult ctConvertOperationResult,
								  Map<Long, String> failedMap, List<Long> successIds) {
		// Selected rows carry bill ids as Long primary keys, set that way in
		// CtCpRetryPushDataService.
		List<Long> billIds = selectedRows.stream().map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue())
				.collect(Collectors.toList());
		if (ctConvertOperationResult.getReporter() != null
				&& CollectionUtils.isNotEmpty(ctConvertOperationResult.getReporter().getSuccessIds())) {
			// The reporter lists target bill ids, so each sync log maps a reported target id back
			// to its source bill id.
			for (SyncLog syncLog : ctConvertOperationResult.getsSyncLogs()) {
				if (syncLog.getSbillId() != null
						&& ctConvertOperationResult.getReporter().getSuccessIds().contains(syncLog.getTbillId())) {
					successIds.add(syncLog.getSbillId());
				}
			}
		}
		for (Long billId : billIds) {
			// successIds spans earlier batches too, so a bill counted there is never marked
			// failed.
			if (successIds.contains(billId)) {
				continue;
			}
			String failMessage = "";
			// A top-level message applies to every unsuccessful bill in the batch. Otherwise the
			// per-bill entry is used, which is null when the bill is absent, and the empty string
			// stays when neither exists.
			if (StringUtils.isNotBlank(ctConvertOperationResult.getMessage())) {
				failMessage = ctConvertOperationResult.getMessage();
			} else if (ctConvertOperationResult.getReporter() != null
					&& MapUtils.isNotEmpty(ctConvertOperationResult.getReporter().getFailIds())) {
				failMessage = ctConvertOperationResult.getReporter().getFailIds().get(billId);
			}
			failedMap.put(billId, failMessage);
		}
	}

}
