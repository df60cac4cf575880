package kd.bos.ctcompare;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.example.CtCpExample;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.service.CtCpServiceHelper;
import kd.bos.ctcompare.service.task.CtCpResultManage;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.mq.MQFactory;

/**
 * Each test gets two fresh accounts (new databases) holding ctcp-fixture.json: tenants, a tenant
 * path, four source bills (SO-001 matches PO-001, SO-002 differs in amount from PO-002, SO-003 has
 * no downstream bill, SO-004 lies outside the date range) and the links of the first two.
 */
public abstract class CtCpTestBase {

	private static final AtomicInteger SEQ = new AtomicInteger();

	protected CtCpExample example;

	private JSONObject scheme;

	@BeforeEach
	void setUpAccounts() throws IOException {
		String text;
		try (InputStream in = CtCpTestBase.class.getResourceAsStream("/ctcp-fixture.json");
				Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			text = scanner.next().replace("${n}", SEQ.incrementAndGet() + "_" + System.nanoTime());
		}
		JSONObject input = (JSONObject) CtCpExample.resolveDays(JSON.parseObject(text));
		example = new CtCpExample(input);
		example.store(input.getJSONArray("records"));
		scheme = input.getJSONObject("scheme");
		as("source");
	}

	/** Makes "source" or "target" the current account. */
	protected void as(String account) {
		example.switchTo(account);
	}

	/** Stores record groups given as in the example's input ("today-N" allowed), then works as "source". */
	protected void store(String records) {
		example.store((JSONArray) CtCpExample.resolveDays(JSON.parseArray(records)));
		as("source");
	}

	/** Delivers every queued message, as the platform would. */
	protected int deliver() {
		return MQFactory.deliverAll();
	}

	/**
	 * Saves the fixture's scheme under id with the given compare types, as the current account;
	 * extra JSON fields replace the fixture's (e.g. {"cpBasis": {}}).
	 */
	protected CtCpRuleElement saveScheme(String id, String compareTypes, String extra) {
		JSONObject element = (JSONObject) scheme.clone();
		element.put("id", id);
		element.put("number", id);
		element.put("compareTypes", compareTypes);
		if (extra != null) {
			element.putAll(JSON.parseObject(extra));
		}
		CtCpRuleMetadata metadata = new CtCpRuleMetadata();
		metadata.setRuleElement(element.toJavaObject(CtCpRuleElement.class));
		CpRuleMetaServiceHelper.save(metadata);
		return metadata.getRuleElement();
	}

	/** Starts a comparison of the scheme over the last ten days and delivers the messages. */
	protected CtCpResultManage ctcp(String schemeId) {
		CtCpResultManage result = CtCpServiceHelper.ctcp(args(schemeId));
		deliver();
		return result;
	}

	protected static CtCpArgs args(String schemeId) {
		CtCpArgs args = new CtCpArgs();
		args.setCpSchemeId(schemeId);
		args.setCpDateRangeType("D");
		args.setCpDateRangeStart(DateUtils.addDays(new Date(), -10));
		args.setCpDateRangeEnd(new Date());
		return args;
	}

	/** The rows of a query on the current account, as maps with lower-case column names. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> rows(String sql, Object... params) {
		return (List<Map<String, Object>>) CtCpExample.plain(DB.queryDataSet("test", new DBRoute("bos"), new SqlBuilder().append(sql, params)));
	}

	/** "fsbillno=fstatus" pairs of the bill task rows of a scheme, by bill number. */
	protected static String billStatuses(String schemeId) {
		StringBuilder text = new StringBuilder();
		for (Map<String, Object> row : rows("SELECT fsbillno, fstatus FROM t_demo_salorder_cp WHERE fcpschemeid = ? ORDER BY fsbillno, fid", schemeId)) {
			text.append(text.length() == 0 ? "" : ",").append(row.get("fsbillno")).append('=').append(row.get("fstatus"));
		}
		return text.toString();
	}
}
