/*
 * Drives the monitor job through its stages on the fixture accounts. Setup stores three monitor
 * settings in the source account and saves CP_LINK and CP_FIELD. monitor starts a setting and
 * deliver runs the queued work. The tests then read the monitor task, the comparison tasks it
 * started, the stored result rows and the report services.
 */
package kd.bos.ctcompare.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.CtCpTestBase;
import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.entity.CtCpTanantInfo;
import kd.bos.ctcompare.entity.monitor.CtCpBillSummaryArgs;
import kd.bos.ctcompare.entity.monitor.CtCpBillTaskSummary;
import kd.bos.ctcompare.entity.monitor.CtCpBillTenantSummaryArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorArgs;
import kd.bos.ctcompare.entity.monitor.CtCpMonitorResult;
import kd.bos.ctcompare.monitor.task.CtCpMonitorTaskService;
import kd.bos.ctcompare.service.CtCpServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Monitor runs: start, one comparison per scheme, closing, summary, report reads. */
class CtCpMonitorJobTest extends CtCpTestBase {

	/**
	 * The target account id, read while the target is current; results and the report window
	 * filter on it.
	 */
	private String target;

	@BeforeEach
	void settings() {
		as("target");
		target = RequestContext.get().getAccountId();
		store("[{\"account\": \"source\", \"entity\": \"bos_ctcp_keyboard_setting\", \"rows\": ["
				+ "{\"id\": 41, \"execution_frequency\": \"1\", \"execution_time\": 2, \"compare_scheme\": [\"CP_LINK\", \"CP_FIELD\"]},"
				+ "{\"id\": 42, \"execution_frequency\": \"1\", \"execution_time\": 2, \"compare_scheme\": [\"CP_LINK\", \"CP_OFF\"]},"
				+ "{\"id\": 43, \"execution_frequency\": \"7\", \"execution_time\": 2, \"compare_scheme\": [\"CP_LINK\"]}]}]");
		saveScheme("CP_LINK", "2", null);
		saveScheme("CP_FIELD", "1", null);
	}

	private static void monitor(long settingId) {
		CtCpMonitorServiceHelper.doMonitorScheme(JSON.parseObject("{\"monitorSchemeId\": " + settingId + "}", CtCpMonitorArgs.class));
	}

	private static DynamicObject monitorTask(long settingId) {
		return QueryServiceHelper.queryOne("bos_ctcp_monitortask", "id,status,desc_tag,requestparam_tag",
				new QFilter[] { new QFilter("monitorscheme", "=", settingId) });
	}

	/** "days=noDown/exception" of the stored results of tenant_b, target account. */
	private String results() {
		StringBuilder text = new StringBuilder();
		for (Map<String, Object> row : rows("SELECT fdays, fnodownbillcount, fexceptioncount FROM t_ctcompare_monitorrst "
				+ "WHERE fmonitorscheme = 41 AND ftenantid = 'tenant_b' AND faccountid = ? AND ftenant = 12 ORDER BY fdays", target)) {
			text.append(row.get("fdays")).append('=').append(row.get("fnodownbillcount")).append('/').append(row.get("fexceptioncount")).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	void startStoresTheMonitorTaskAndQueuesItsRun() {
		monitor(41);

		DynamicObject task = monitorTask(41);
		// Starting only stores the task with status A and the setting id in its request parameter.
		// The run happens when the queued message is delivered, after which the status is S.
		assertEquals("A", task.getString("status"));
		assertEquals(41L, JSON.parseObject(task.getString("requestparam_tag")).getLongValue("monitorSchemeId"));
		assertTrue(deliver() > 0);
		assertEquals("S", monitorTask(41).getString("status"));
	}

	@Test
	void runStartsOneComparisonPerScheme() {
		monitor(41);
		deliver();

		// Each scheme of setting 41 gets its own comparison task, tied to the monitor task by id,
		// ending with status S and operate type B.
		assertEquals("[{fcpschemeid=CP_FIELD, fstatus=S, foperatetype=B}, {fcpschemeid=CP_LINK, fstatus=S, foperatetype=B}]",
				rows("SELECT fcpschemeid, fstatus, foperatetype FROM t_ctcompare_task WHERE fmonitorscheme = 41 AND fmonitortaskid = ? "
						+ "ORDER BY fcpschemeid", monitorTask(41).getLong("id")).toString());
	}

	@Test
	void runClosesOnlyWhenEveryTaskHasEnded() {
		// Monitor task 51 is stored directly with status B so that the two comparisons can attach
		// to it without going through monitor.
		saveScheme("CP_OFF", "2", "{\"enabled\": false}");
		store("[{\"account\": \"source\", \"entity\": \"bos_ctcp_monitortask\", \"rows\": [{\"id\": 51, \"monitorscheme\": 42, \"status\": \"B\", \"createtime\": \"today\"}]}]");
		for (String scheme : new String[] { "CP_LINK", "CP_OFF" }) {
			CtCpArgs args = args(scheme);
			args.setMonitorSchemeId(42L);
			args.setMonitorTaskId(51L);
			CtCpServiceHelper.ctcp(args);
		}

		// Before delivery neither comparison has ended, so the monitor task stays B. Once both end
		// it turns S, even though the task of the disabled CP_OFF fails.
		assertEquals("B", monitorTask(42).getString("status"));
		deliver();
		assertEquals("S", monitorTask(42).getString("status"));
	}

	@Test
	void summaryWritesOneRowPerTenantAndWindowThenUpdatesIt() {
		monitor(41);
		deliver();
		// Each of the 1, 3 and 7 day windows gets one row with two bills lacking a downstream bill
		// and two exceptions.
		assertEquals("1=2/2 3=2/2 7=2/2", results());
		List<Map<String, Object>> before = rows("SELECT fid FROM t_ctcompare_monitorrst ORDER BY fid");

		String source = RequestContext.get().getAccountId();
		// Adds PO-003 in the target and links it to SO-003, so SO-003 gains a downstream bill.
		store("[{\"account\": \"target\", \"entity\": \"demo_purorder\", \"rows\": [{\"id\": 2003, \"billno\": \"PO-003\", \"srcbillno\": \"SO-003\", \"amount\": 300, \"qty\": 6}]},"
				+ "{\"account\": \"target\", \"entity\": \"bos_ctbotp_link\", \"rows\": [{\"stenantid\": \"tenant_a\", \"saccountid\": \"" + source
				+ "\", \"sentitykey\": \"demo_salorder\", \"sbillid\": 1003, \"tentitykey\": \"demo_purorder\", \"tbillid\": 2003}]}]");
		monitor(41);
		deliver();

		// The second run drops the no-downstream count to zero. Because the fid list is unchanged,
		// it rewrites the existing rows instead of adding new ones.
		assertEquals("1=0/2 3=0/2 7=0/2", results());
		assertEquals(before, rows("SELECT fid FROM t_ctcompare_monitorrst ORDER BY fid"));
	}

	@Test
	void reportsReadTheStoredCountsOfTheSchemesTargetTenants() {
		monitor(41);
		deliver();
		// Adds a stored row for tenant_c; the report for tenant_b must still return only its own
		// row.
		store("[{\"account\": \"source\", \"entity\": \"bos_ctcp_monitorrst\", \"rows\": [{\"monitorscheme\": 41, \"tenantid\": \"tenant_c\", "
				+ "\"accountid\": \"other\", \"days\": 1, \"nodownbillcount\": 9, \"exceptioncount\": 9, \"updatetime\": \"today\"}]}]");
		String window = "{\"monitorSchemeId\": 41, \"days\": 1, \"entityKey\": \"demo_salorder\", \"tTenantId\": \"tenant_b\", \"tAccountId\": \"" + target + "\"}";

		CtCpBillTenantSummaryArgs args = JSON.parseObject(window, CtCpBillTenantSummaryArgs.class);
		String counts = "{\"exceptionCount\":2,\"noDownBillCount\":2,\"successCount\":2}";

		List<CtCpMonitorResult> stored = CtCpSummaryServiceHelper.getBillTenantSummary(args);
		assertEquals(1, stored.size());
		CtCpMonitorResult result = stored.get(0);
		// The stored read returns the tenant_b row of the target account, with 2 and 2 as its
		// counts, joined into one string.
		assertEquals("tenant_b" + target + "22", result.getTenantId() + result.getAccountId() + result.getNoDownBillCount() + result.getExceptionCount());
		// The real-time summary yields one entry keyed by tenant and account, with the same counts
		// plus a success count of 2, and the bill summary matches it.
		Map<CtCpTanantInfo, CtCpBillTaskSummary> live = CtCpSummaryServiceHelper.getBillTenantSummaryRealTime(args).getTenantBillTaskSummaryMap();
		assertEquals(1, live.size());
		assertEquals(counts, JSON.toJSONString(live.get(new CtCpTanantInfo("tenant_b", target))));
		assertEquals(counts, JSON.toJSONString(CtCpSummaryServiceHelper.getBillSummary(JSON.parseObject(window, CtCpBillSummaryArgs.class))));
	}

	@Test
	void lookupsListEverySettingAndGiveNoTaskForAnUnknownId() {
		// Lists every stored setting id in ascending order, and an unknown task id gives null
		// rather than an exception.
		assertEquals(Arrays.asList(41L, 42L, 43L), CtCpMonitorServiceHelper.getMonitorSettingId());
		assertNull(CtCpMonitorTaskService.queryMonitorTaskById(999L));
	}

	@Test
	void settingThatCannotRunFailsTheMonitorTask() {
		monitor(43);
		deliver();

		DynamicObject task = monitorTask(43);
		// Setting 43 cannot run: its monitor task fails with an exception in its description, and
		// no comparison task is created for it.
		assertEquals("F", task.getString("status"));
		assertTrue(task.getString("desc_tag").contains("Exception"));
		assertEquals(0, QueryServiceHelper.query("bos_ctcompare_task", "id", new QFilter[] { new QFilter("monitorscheme", "=", 43L) }).size());
	}
}
