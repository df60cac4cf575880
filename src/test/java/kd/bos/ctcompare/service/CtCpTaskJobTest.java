/*
 * Walks a comparison task through adding, running into batches and bill tasks, and comparing a
 * batch with the target account, plus the failures the code reports. Each test saves a scheme and
 * starts a comparison, with or without delivering the queued messages. It then reads back the
 * task, its bill task rows and its batch rows.
 */
package kd.bos.ctcompare.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.CtCpTestBase;
import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.entity.CtCpBillTaskArgs;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.enums.CtCpTaskEngineType;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskEngine;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Adding a task, running it into batches and bill tasks and comparing a batch against
 * the target account, as the platform starts them, with the error paths the code checks.
 */
class CtCpTaskJobTest extends CtCpTestBase {

	private static DynamicObject task(String schemeId) {
		return QueryServiceHelper.queryOne("bos_ctcompare_task", "id,status,step,cpschemever,desc_tag",
				new QFilter[] { new QFilter("cpschemeid", "=", schemeId) });
	}

	@Test
	void addTaskStoresItAndQueuesTheRun() {
		CtCpRuleElement scheme = saveScheme("CP_LINK", "2", null);
		// Adding only stores the task, with status B at step A, pinned to the scheme's current
		// version. Delivering the queue runs it to S.
		CtCpResultManage result = CtCpServiceHelper.ctcp(args("CP_LINK"));

		assertTrue(result.isSuccess());
		DynamicObject task = task("CP_LINK");
		assertEquals("B", task.getString("status"));
		assertEquals("A", task.getString("step"));
		assertEquals(scheme.getCurrentVerId().longValue(), task.getLong("cpschemever"));
		assertTrue(deliver() > 0);
		assertEquals("S", task("CP_LINK").getString("status"));
	}

	@Test
	void runCreatesBillTasksForTheBillsInRangeThatPassTheCondition() {
		saveScheme("CP_LINK", "2", "{\"cpScore\": {\"condition\": {\"filterCondition\": {\"filterRow\": "
				+ "[{\"fieldName\": \"qty\", \"compareType\": \">\", \"value\": \"2\"}]}}}}");
		ctcp("CP_LINK");

		// Only SO-002 and SO-003 pass qty > 2 within the range, so one batch of two bill tasks is
		// made and the task reaches step C.
		assertEquals("C", task("CP_LINK").getString("step"));
		assertEquals("SO-002=F,SO-003=N", billStatuses("CP_LINK"));
		List<Map<String, Object>> batches = rows("SELECT ftotalnum, fsuccessnum, ffailnum, fstatus FROM t_demo_salorder_cp_batch");
		assertEquals(1, batches.size());
		assertEquals(2, batches.get(0).get("ftotalnum"));
	}

	@Test
	void batchIsComparedAgainstTheTargetAccount() {
		saveScheme("CP_LINK", "2", null);
		ctcp("CP_LINK");

		assertEquals("SO-001=S,SO-002=F,SO-003=N", billStatuses("CP_LINK"));
		Map<String, Object> failed = rows("SELECT ftbillno, fcprst_tag FROM t_demo_salorder_cp WHERE fsbillno = 'SO-002'").get(0);
		assertEquals("PO-002", failed.get("ftbillno"));
		// SO-002 fails on amount against PO-002, and the compare result JSON records the
		// difference under the source field key.
		assertTrue(failed.get("fcprst_tag").toString().contains("\"sFieldKey\":\"amount\""));
		Map<String, Object> batch = rows("SELECT fstatus, fsuccessnum, ffailnum FROM t_demo_salorder_cp_batch").get(0);
		assertEquals("S", batch.get("fstatus"));
		assertEquals(1, batch.get("fsuccessnum"));
		// SO-003, which has no downstream bill, counts as a failure along with SO-002. That gives
		// 1 success and 2 failures in a batch that still ends S.
		assertEquals(2, batch.get("ffailnum"));
		assertEquals("S", task("CP_LINK").getString("status"));
	}

	@Test
	void fieldSchemeMatchesByBasisAndAllSchemeNeedsLinkAndBasis() {
		String source = RequestContext.get().getAccountId();
		store("[{\"account\": \"target\", \"entity\": \"demo_purorder\", \"rows\": ["
				+ "{\"id\": 2003, \"billno\": \"PO-003\", \"srcbillno\": \"SO-003\", \"amount\": 300, \"qty\": 6},"
				+ "{\"id\": 2000, \"billno\": \"PO-OLD\", \"srcbillno\": \"SO-OLD\", \"amount\": 100, \"qty\": 2}]},"
				+ "{\"account\": \"target\", \"entity\": \"bos_ctbotp_link\", \"rows\": [{\"stenantid\": \"tenant_a\", \"saccountid\": \"" + source
				+ "\", \"sentitykey\": \"demo_salorder\", \"sbillid\": 1001, \"tentitykey\": \"demo_purorder\", \"tbillid\": 2000}]}]");
		saveScheme("CP_FIELD", "1", null);
		saveScheme("CP_ALL", "1,2", null);
		ctcp("CP_FIELD");
		ctcp("CP_ALL");

		// PO-003 matches SO-003 by srcbillno, so the basis-only scheme passes it. The combined
		// scheme needs both link and basis: unlinked PO-003 leaves SO-003 at N, and PO-OLD, linked
		// to 1001 but carrying SO-OLD, does not fail SO-001.
		assertEquals("SO-001=S,SO-002=F,SO-003=S", billStatuses("CP_FIELD"));
		assertEquals("SO-001=S,SO-002=F,SO-003=N", billStatuses("CP_ALL"));
	}

	@Test
	void integerBasisFieldTakesWholeNumbersWrittenWithADecimalPoint() {
		saveScheme("CP_QTY", "1", "{\"cpBasis\": {\"ctCpBasisItems\": [{\"sFieldKey\": \"amount\", \"tFieldKey\": \"qty\"}]}}");
		ctcp("CP_QTY");

		// Matching the source amount onto the target qty runs through, and every bill ends N.
		assertEquals("SO-001=N,SO-002=N,SO-003=N", billStatuses("CP_QTY"));
	}

	@Test
	void firstRunWithNoSourceBillInRangeFailsWithTheCodesMessage() {
		saveScheme("CP_LINK", "2", null);
		CtCpArgs args = args("CP_LINK");
		args.setCpDateRangeStart(DateUtils.addDays(new Date(), -100));
		args.setCpDateRangeEnd(DateUtils.addDays(new Date(), -90));
		CtCpServiceHelper.ctcp(args);
		deliver();

		DynamicObject task = task("CP_LINK");
		assertEquals("F", task.getString("status"));
		assertEquals("C", task.getString("step"));
		// A window from one hundred to ninety days back holds no source bill, so the task fails at
		// step C with this message.
		assertEquals("未生成单据对比任务,未查询到符合条件的源单数据。", task.getString("desc_tag"));
	}

	@Test
	void disabledSchemeFailsTheTask() {
		saveScheme("CP_OFF", "2", "{\"enabled\": false}");
		CtCpResultManage result = ctcp("CP_OFF");

		assertFalse(result.isSuccess());
		DynamicObject task = task("CP_OFF");
		assertEquals("F", task.getString("status"));
		// A disabled scheme fails at once, and the task's description holds the same message
		// returned to the caller.
		assertEquals(result.getMessage(), task.getString("desc_tag"));
	}

	@Test
	void missingTenantPathFailsTheTask() {
		saveScheme("CP_LINK", "2", "{\"tenantPathNumber\": \"NO_SUCH_PATH\"}");
		CtCpResultManage result = ctcp("CP_LINK");

		assertFalse(result.isSuccess());
		assertEquals("租户路线不存在。", result.getMessage());
		assertEquals("F", task("CP_LINK").getString("status"));

		CtCpBillTaskArgs batch = new CtCpBillTaskArgs();
		batch.setCpSchemeId("CP_LINK");
		batch.setTaskId(task("CP_LINK").getLong("id"));
		batch.setBatchNo(1L);
		// Running batch 1 of that failed task directly through the bill task engine comes back
		// flagged as an exception.
		CtCpBillTaskResultManage batchResult = (CtCpBillTaskResultManage) new CtCpTaskEngine()
				.getCtCpTaskEngineService(CtCpTaskEngineType.DOCTCPBILLTASK).execute(batch);
		assertTrue(batchResult.isException());
	}

	@Test
	void fieldSchemeWithoutBasisFailsTheTask() {
		saveScheme("CP_FIELD", "1", "{\"cpBasis\": {}}");
		CtCpResultManage result = ctcp("CP_FIELD");

		assertFalse(result.isSuccess());
		// A basis-only scheme with an empty basis is reported as an exception as well as a
		// failure.
		assertTrue(result.isException());
		assertEquals("F", task("CP_FIELD").getString("status"));
	}

	@Test
	void moreSourceBillsThanTheLimitFailTheRun() {
		// Caps the source-bill query at 2 through a custom parameter. The three bills in range
		// exceed it, so the run fails with a message naming the limit.
		store("[{\"account\": \"source\", \"entity\": \"bos_customparam\", \"rows\": [{\"key\": \"CTCP_QUREYSBILL_MAX\", \"value\": \"2\"}]}]");
		saveScheme("CP_LINK", "2", null);
		ctcp("CP_LINK");

		DynamicObject task = task("CP_LINK");
		assertEquals("F", task.getString("status"));
		assertEquals("查询出的源单数量超过2，超出了系统的处理能力。", task.getString("desc_tag"));
	}
}
