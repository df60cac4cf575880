/*
 * Checks how bill task rows become success, no-down-bill and exception counts, both in total and
 * per target tenant and account. It also checks that batch and bill task rows read back by id or
 * by task id keep their time of day. Each test stores its rows first and then calls the task
 * services directly.
 */
package kd.bos.ctcompare.service.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ctcompare.CtCpTestBase;
import kd.bos.ctcompare.entity.CtCpTanantInfo;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskSummary;

/** The bill counts the monitor summaries rest on, read from the bill task table, and its rows read back by id. */
class CtCpBillTaskSummaryTest extends CtCpTestBase {

	/**
	 * Joins the success, no-down-bill and exception counts with spaces, so one assertion checks
	 * all three.
	 */
	private static String counts(CtCpBillTaskSummary summary) {
		return summary.getSuccessCount() + " " + summary.getNoDownBillCount() + " " + summary.getExceptionCount();
	}

	@Test
	void latestRowOfEachBillCountsAndARetriedBillIsASuccess() {
		// Bill 1001 of tenant_b fails in task 1 and succeeds in task 2; the same bill id under
		// tenant_c counts as a separate bill.
		store("[{'account': 'source', 'entity': 'bos_ctcompare_billtask', 'table': 't_demo_salorder_cp', 'rows': ["
				+ "{'id': 101, 'cptaskid': 1, 'cpschemeid': 'CP', 'sbillid': 1001, 'ttenantid': 'tenant_b', 'taccountid': 'acct_b', 'status': 'F'},"
				+ "{'id': 201, 'cptaskid': 2, 'cpschemeid': 'CP', 'sbillid': 1001, 'ttenantid': 'tenant_b', 'taccountid': 'acct_b', 'status': 'S'},"
				+ "{'id': 102, 'cptaskid': 1, 'cpschemeid': 'CP', 'sbillid': 1002, 'ttenantid': 'tenant_b', 'taccountid': 'acct_b', 'status': 'S'},"
				+ "{'id': 202, 'cptaskid': 2, 'cpschemeid': 'CP', 'sbillid': 1002, 'ttenantid': 'tenant_b', 'taccountid': 'acct_b', 'status': 'N'},"
				+ "{'id': 203, 'cptaskid': 2, 'cpschemeid': 'CP', 'sbillid': 1003, 'ttenantid': 'tenant_b', 'taccountid': 'acct_b', 'status': 'F', 'trystatus': 'S'},"
				+ "{'id': 204, 'cptaskid': 2, 'cpschemeid': 'CP', 'sbillid': 1004, 'ttenantid': 'tenant_b', 'taccountid': 'acct_b', 'status': 'E'},"
				+ "{'id': 301, 'cptaskid': 3, 'cpschemeid': 'CP', 'sbillid': 1004, 'ttenantid': 'tenant_b', 'taccountid': 'acct_b', 'status': 'S'},"
				+ "{'id': 205, 'cptaskid': 2, 'cpschemeid': 'CP', 'sbillid': 1005, 'ttenantid': 'tenant_b', 'taccountid': 'acct_b', 'status': 'F'},"
				+ "{'id': 206, 'cptaskid': 2, 'cpschemeid': 'CP', 'sbillid': 1001, 'ttenantid': 'tenant_c', 'taccountid': 'acct_c', 'status': 'F'}]}]");
		// Task 3 is not asked for, so row 301 is ignored and bill 1004 stays at E.
		List<Long> taskIds = Arrays.asList(1L, 2L);

		// Per bill the later row counts: 1001 and 1003 (F, but try status S) succeed, 1002 ends at
		// N, and 1004 (E), 1005 and tenant_c's 1001 (both F) are exceptions, giving 2 1 3.
		assertEquals("2 1 3", counts(CtCpBillTaskService.getBillTaskSummary(taskIds, "demo", "t_demo_salorder_cp")));
		Map<CtCpTanantInfo, CtCpBillTaskSummary> byTenant = CtCpBillTaskService.getBillTaskTenantSummary(taskIds, "demo", "t_demo_salorder_cp")
				.getTenantBillTaskSummaryMap();
		assertEquals(2, byTenant.size());
		// The map is looked up with new key objects, so CtCpTanantInfo must compare tenant and
		// account by value.
		assertEquals("2 1 2", counts(byTenant.get(new CtCpTanantInfo("tenant_b", "acct_b"))));
		assertEquals("0 0 1", counts(byTenant.get(new CtCpTanantInfo("tenant_c", "acct_c"))));
	}

	@Test
	void rowsReadBackKeepTheTimeOfDay() {
		store("[{'account': 'source', 'entity': 'bos_ctcompare_bt_batch', 'table': 't_demo_salorder_cp_batch', 'rows': ["
				+ "{'id': 9104, 'cptaskid': 9004, 'status': 'A', 'createtime': '2026-12-15 10:30:00', 'updatetime': '2026-12-15 11:45:00'}]},"
				+ "{'account': 'source', 'entity': 'bos_ctcompare_billtask', 'table': 't_demo_salorder_cp', 'rows': ["
				+ "{'id': 9204, 'cptaskid': 9004, 'sbillid': 1001, 'status': 'A', 'batchno': 9104, 'createtime': '2026-12-15 10:30:00'}]}]");
		// Only hours and minutes are compared, so a read that dropped the time part would show
		// 00:00.
		SimpleDateFormat time = new SimpleDateFormat("HH:mm");

		assertEquals("10:30 11:45 10:30", time.format(CtCpBillBatchTaskService.queryBillTaskById(9104L, "demo", "t_demo_salorder_cp_batch").getCreateTime())
				+ " " + time.format(CtCpBillBatchTaskService.queryBillBatchTaskByTaskId(9004L, "demo", "t_demo_salorder_cp_batch").get(0).getUpdateTime())
				+ " " + time.format(CtCpBillTaskService.queryBillTaskById(9204L, "demo", "t_demo_salorder_cp").getCreateTime()));
	}
}
