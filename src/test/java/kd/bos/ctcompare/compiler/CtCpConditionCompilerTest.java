/*
 * Checks the scheme's row condition both in a full run and through the compiler directly. Setup
 * adds three source bills. compileAndLoad saves the scheme as CP_COND, compiles it, loads every
 * source bill as a task run does and applies the condition. The direct tests evaluate the
 * condition against entity objects and against query rows, and check the message built for a
 * failing bill.
 */
package kd.bos.ctcompare.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctcompare.CtCpTestBase;
import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpRunDataCondition;
import kd.bos.ctcompare.service.task.query.CtCpQueryImpl;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

/** The scheme's row condition: filter-row groups plus an expression, and its two evaluation paths. */
class CtCpConditionCompilerTest extends CtCpTestBase {

	/** Two AND-joined groups, the first an OR, and an expression. */
	private static final String GROUPS = "{\"cpScore\": {\"condition\": {\"expression\": \"qty != 2\", \"filterCondition\": {\"filterRow\": ["
			+ "{\"leftBracket\": \"(\", \"fieldName\": \"qty\", \"compareType\": \">\", \"value\": \"2\", \"logic\": \"1\"},"
			+ "{\"fieldName\": \"amount\", \"compareType\": \"=\", \"value\": \"100\", \"rightBracket\": \")\"},"
			+ "{\"leftBracket\": \"(\", \"fieldName\": \"billno\", \"compareType\": \"like\", \"value\": \"SO-00_\"},"
			+ "{\"fieldName\": \"amount\", \"compareType\": \"!=\", \"value\": \"300\", \"rightBracket\": \")\"}]}}}}";

	/**
	 * Set by compileAndLoad and read by the tests only after that call.
	 */
	private CtCpRuleCompiler rule;

	@BeforeEach
	void moreBills() {
		store("[{\"account\": \"source\", \"entity\": \"demo_customer\", \"rows\": [{\"id\": 31, \"number\": \"C001\"}, {\"id\": 32, \"number\": \"C002\"}]},"
				+ "{\"account\": \"source\", \"entity\": \"demo_salorder\", \"rows\": ["
				+ "{\"id\": 1005, \"billno\": \"SO-005\", \"bizdate\": \"today\", \"customer\": 31, \"amount\": 100, \"qty\": 1},"
				+ "{\"id\": 1006, \"billno\": \"SO-006\", \"bizdate\": \"today\", \"customer\": 32, \"urgent\": true, \"amount\": 500, \"qty\": 1},"
				+ "{\"id\": 1007, \"billno\": \"SO-007\", \"bizdate\": \"today\", \"customer\": 32, \"amount\": 50, \"qty\": 2}]}]");
	}

	/** Compiles the scheme and loads every source bill as a task run does, by bill number. */
	private Map<String, DynamicObject> compileAndLoad(String extra) {
		rule = new CtCpRuleCompiler(null, EntityMetadataCache.getDataEntityType("demo_salorder"), saveScheme("CP_COND", "2", extra));
		rule.compile();
		rule.getCtCpEntityMap().compileSelectString(rule.getSourceMainType());
		CtCpDoTaskContext context = new CtCpDoTaskContext();
		context.setCtCpRuleCompiler(rule);
		List<DynamicObject> rows = new CtCpQueryImpl().queryNoBatch(rule.getCtCpEntityMap().getQueryParameter(), null);
		CtCpRunDataCondition.runDataCondition(context, rows);
		// Keyed by bill number in a TreeMap, so map strings list the bills in sorted order.
		Map<String, DynamicObject> bills = new TreeMap<>();
		for (DynamicObject row : rows) {
			bills.put(row.getString("billno"), row);
		}
		return bills;
	}

	@Test
	void runKeepsOnlyTheBillsPassingEveryGroupAndTheExpression() {
		saveScheme("CP_COND", "2", GROUPS);
		ctcp("CP_COND");

		// SO-005 (amount 100, qty 1) passes: the first group through amount = 100, the second
		// through SO-00_ and 100 != 300, and the expression through 1 != 2. SO-006 and SO-007 fail
		// the first group and get no bill task row.
		assertEquals("SO-002=F,SO-005=N", billStatuses("CP_COND"));
	}

	@Test
	void rowThroughFieldAliasesAgreesWithRowObject() {
		// The expression compares bizdate with yesterday as yyyy-MM-dd text, which every bill
		// dated today passes.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.addDays(new Date(), -1));
		Map<String, DynamicObject> bills = compileAndLoad("{\"cpScore\": {\"condition\": {\"expression\": \"amount < 300 and bizdate >= '"
				+ yesterday + "'\", \"filterCondition\": {\"filterRow\": [{\"fieldName\": \"customer.number\", \"compareType\": \"=\", "
				+ "\"value\": \"C001\", \"logic\": \"OR\"}, {\"fieldName\": \"urgent\", \"compareType\": \"=\", \"value\": \"1\"}]}}}}");
		CtCpConditionCompiler compiler = rule.getDataFilterCompiler();
		CtCpEntityMap map = rule.getCtCpEntityMap();
		Map<String, Boolean> byObject = new TreeMap<>();
		bills.forEach((billNo, bill) -> byObject.put(billNo, compiler.executeCondition(map.getSrcFldPropertys(), bill)));
		Map<String, Boolean> byRow = new TreeMap<>();
		// Queries the same bills as raw rows with the compiled select string and evaluates through
		// field aliases, the second evaluation path.
		try (DataSet ds = ORM.create().queryDataSet("test", "demo_salorder", map.getSrcSelectString(), null)) {
			for (Row row : ds) {
				byRow.put(row.getString("billno"), compiler.executeCondition(map.getSrcFldAlias(), row));
			}
		}

		// Only SO-005 passes, as C001 with amount 100 dated today. SO-006 is urgent but fails
		// amount < 300, and SO-007 is C002 and not urgent.
		assertEquals("{SO-001=false, SO-002=false, SO-003=false, SO-004=false, SO-005=true, SO-006=false, SO-007=false}", byRow.toString());
		assertEquals(byRow, byObject);
	}

	@Test
	void failMessageNamesTheFailingGroup() {
		Map<String, DynamicObject> bills = compileAndLoad(GROUPS);
		CtCpConditionCompiler compiler = rule.getDataFilterCompiler();
		Map<String, DynamicProperty> props = rule.getCtCpEntityMap().getSrcFldPropertys();

		// SO-006 fails the first group, which the message renders with its logic value 1 as or.
		assertEquals("不符合条件： qty > 2 or amount = 100", compiler.buildFailMessage(props, bills.get("SO-006"), false));
		// SO-003 passes the first group but not amount != 300, SO-001 fails only the expression,
		// and SO-002 passes everything, giving null.
		assertEquals("不符合条件： amount != 300", compiler.buildFailMessage(props, bills.get("SO-003"), false));
		assertEquals("不符合条件： qty != 2", compiler.buildFailMessage(props, bills.get("SO-001"), false));
		assertNull(compiler.buildFailMessage(props, bills.get("SO-002"), false));
	}
}
