/*
 * Covers retries for CP_RETRY, whose auto-compare config names convert rule CR_SO_PO into the
 * target account and a DAILY plan. Setup stores the rule, saves the scheme and runs one
 * comparison, which records SO-003. The tests then check the retry rows and what autoPushCpData
 * does with them.
 */
package kd.bos.ctcompare.retry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ctcompare.CtCpTestBase;

/**
 * Recording the bills without downstream bill of a scheme with an auto-compare config and
 * pushing them through the scheme's convert rule.
 */
class CtCpRetryJobTest extends CtCpTestBase {

	@BeforeEach
	void compareWithRetryScheme() {
		String target = example.switchTo("target").getAccountId();
		store("[{\"account\": \"source\", \"entity\": \"bos_ctbotp_convertrule\", \"rows\": [{\"id\": \"CR_SO_PO\", "
				+ "\"sourceentitynumber\": \"demo_salorder\", \"targetentitynumber\": \"demo_purorder\", "
				+ "\"targettenant\": \"tenant_b\", \"targetdatacenter\": \"" + target + "\"}]}]");
		saveScheme("CP_RETRY", "2", "{\"ctCpAutoCpsConfig\": {\"syncRule\": \"CR_SO_PO\", \"autoCpsPlan\": \"DAILY\"}}");
		ctcp("CP_RETRY");
	}

	/** The values of each row of a query, as "[a, b];[c, d];". */
	private static String values(String sql) {
		StringBuilder text = new StringBuilder();
		for (Map<String, Object> row : rows(sql)) {
			text.append(row.values()).append(';');
		}
		return text.toString();
	}

	private static final String RETRIES = "SELECT fcpscheme, fbillid, fbillno, fstatus FROM t_ctcp_retry ORDER BY fbillid, fid";

	@Test
	void comparisonRecordsEachBillWithoutDownstreamBillOnce() {
		// CP_NOPLAN has the rule but no plan. A second CP_RETRY run and a CP_NOPLAN run still
		// leave only the one row for SO-003, with status A.
		saveScheme("CP_NOPLAN", "2", "{\"ctCpAutoCpsConfig\": {\"syncRule\": \"CR_SO_PO\"}}");
		ctcp("CP_RETRY");
		ctcp("CP_NOPLAN");

		assertEquals("[CP_RETRY, 1003, SO-003, A];", values(RETRIES));
	}

	@Test
	void pushCreatesTheDownstreamBillAndMarksTheRows() {
		store("[{\"account\": \"source\", \"entity\": \"bos_ctcp_retry\", \"rows\": ["
				+ "{\"cpscheme\": \"CP_RETRY\", \"billid\": 1099, \"billno\": \"SO-099\", \"status\": \"A\"}]}]");
		CtCpRetryServiceHelper.autoPushCpData("CP_RETRY");

		// SO-003 is pushed and marked S, while SO-099 fails because bill 1099 does not exist.
		// SO-003's bill task row gets try status S, and SO-001's does not.
		assertEquals("[CP_RETRY, 1003, SO-003, S];[CP_RETRY, 1099, SO-099, F];", values(RETRIES));
		assertEquals("[The source bill 1099 does not exist.];", values("SELECT fdesc_tag FROM t_ctcp_retry WHERE fbillid = 1099"));
		assertEquals("[S];", values("SELECT ftrystatus FROM t_demo_salorder_cp WHERE fsbillid = 1003"));
		assertNotEquals("[S];", values("SELECT ftrystatus FROM t_demo_salorder_cp WHERE fsbillid = 1001"));
		ctcp("CP_RETRY");
		// Every run adds bill task rows, so each bill shows twice. The new SO-003 row is S because
		// the push created its downstream bill.
		assertEquals("SO-001=S,SO-001=S,SO-002=F,SO-002=F,SO-003=N,SO-003=S", billStatuses("CP_RETRY"));
	}

	@Test
	void billsArePushedAsTheOperatorOfTheirNewestEventLog() {
		store("[{\"account\": \"source\", \"entity\": \"bos_ctcp_retry\", \"rows\": ["
				+ "{\"cpscheme\": \"CP_RETRY\", \"billid\": 1004, \"billno\": \"SO-004\", \"status\": \"A\"}]},"
				+ "{\"account\": \"source\", \"entity\": \"bos_ctbotp_synclog\", \"rows\": ["
				+ "{\"id\": 501, \"sbillid\": 1003, \"ruleid\": \"CR_SO_PO\", \"opuser\": 7000, \"sourceoperate\": \"EVENT\"},"
				+ "{\"id\": 503, \"sbillid\": 1003, \"ruleid\": \"CR_SO_PO\", \"opuser\": 7777, \"sourceoperate\": \"EVENT\"},"
				+ "{\"id\": 502, \"sbillid\": 1004, \"ruleid\": \"CR_SO_PO\", \"opuser\": 8888, \"sourceoperate\": \"AUTOTRY\"}]}]");
		CtCpRetryServiceHelper.autoPushCpData("CP_RETRY");

		// Bill 1003 is pushed as 7777, the user of its EVENT log with the higher id. Bill 1004,
		// whose only log is AUTOTRY, is pushed as 1001 rather than 8888, and SO-004 succeeds even
		// though it lies outside the date range.
		assertEquals("[1003, 7777];[1004, 1001];", values("SELECT fsbillid, fopuser FROM t_ctbotp_synclog WHERE fid > 503 ORDER BY fsbillid"));
		assertEquals("[CP_RETRY, 1003, SO-003, S];[CP_RETRY, 1004, SO-004, S];", values(RETRIES));
	}
}
