/*
 * Saves comparison schemes through the test base and checks them through the service helper. The
 * first test makes a full round trip that includes an edit and a version change. The second runs
 * lookups by source entity, scheme number, target tenant and version.
 */
package kd.bos.ctcompare.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.ctcompare.CtCpTestBase;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.entity.CtCpTanantInfo;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.entity.filter.SimpleFilterRow;

/** Storing a scheme and reading it back (every job loads its scheme so), and the lookups on stored schemes. */
class CpRuleMetaServiceHelperTest extends CtCpTestBase {

	@Test
	void savedSchemeLoadsBackWhole() {
		// The overrides set the name, a score condition with one filter row and an auto-compare
		// plan; every other field is left to saveScheme.
		CtCpRuleElement saved = saveScheme("CP_ALL", "1,2", "{'name': 'Both', 'cpScore': {'condition': {'expression': 'amount > 0',"
				+ " 'description': 'positive', 'filterCondition': {'filterRow': [{'leftBracket': '(', 'fieldName': 'qty',"
				+ " 'compareType': '>', 'value': '2', 'rightBracket': ')', 'logic': '1'}]}}},"
				+ " 'ctCpAutoCpsConfig': {'syncRule': 'CR_SO_PO', 'autoCpsPlan': 'DAILY'}}");
		CtCpRuleElement loaded = CpRuleMetaServiceHelper.loadMeta("CP_ALL", false).getRuleElement();

		// Comparing the JSON of both elements catches any field lost on the way through storage.
		assertEquals(JSON.toJSONString(saved), JSON.toJSONString(loaded));
		assertEquals("t_demo_salorder_cp", loaded.getCtCpSchemaConfig().getBillCpTaskTb());
		assertEquals("t_demo_salorder_cp_batch", loaded.getCtCpSchemaConfig().getCpTaskBatchTb());
		assertEquals("srcbillno", loaded.getCpBasis().getCtCpBasisItems().get(0).gettFieldKey());
		assertEquals(2, loaded.getCpField().getCtCpFieldItems().size());
		SimpleFilterRow row = loaded.getCpScore().getCondition().getFilterCondition().getFilterRow().get(0);
		// The filter row reads back as ( qty > 2 ) with logic 1, joined here into one string.
		assertEquals("(qty>2)1", row.getLeftBracket() + row.getFieldName() + row.getCompareType() + row.getValue() + row.getRightBracket() + row.getLogic());
		assertEquals("DAILY", loaded.getCtCpAutoCpsConfig().getAutoCpsPlan());
		assertEquals(saved.getCurrentVerId(), CpRuleMetaServiceHelper.getCpSchemeVer("CP_ALL"));

		CtCpRuleMetadata edited = CpRuleMetaServiceHelper.loadMeta("CP_ALL", false);
		edited.getRuleElement().setCompareTypes("2");
		// Saving an edited scheme stores a new version id, and the same id is set on the edited
		// element.
		CpRuleMetaServiceHelper.save(edited);
		assertNotEquals(saved.getCurrentVerId(), CpRuleMetaServiceHelper.getCpSchemeVer("CP_ALL"));
		assertEquals(edited.getRuleElement().getCurrentVerId(), CpRuleMetaServiceHelper.getCpSchemeVer("CP_ALL"));
		assertEquals("2", CpRuleMetaServiceHelper.loadMeta("CP_ALL", false).getRuleElement().getCompareTypes());
		// An unknown scheme number loads as null.
		assertNull(CpRuleMetaServiceHelper.loadMeta("NO_SUCH", false));
	}

	@Test
	void lookupsReadTheStoredSchemesTenantPathsAndTenants() {
		// Tenant C is stored along with path TP_A_C leading to it; path TP_A_B2 leads to tenant
		// 12.
		store("[{'account': 'source', 'entity': 'ctsy_tenant', 'rows': [{'id': 13, 'number': 'C', 'tenantid': 'tenant_c', 'accountid': 'acct_c', 'enable': '1'}]},"
				+ " {'account': 'source', 'entity': 'bos_ctbotp_tenantpath', 'rows': [{'id': 22, 'number': 'TP_A_C', 'sourcetenant': 11, 'targettenant': 13},"
				+ " {'id': 23, 'number': 'TP_A_B2', 'sourcetenant': 11, 'targettenant': 12}]}]");
		saveScheme("CP_LINK", "2", null);
		saveScheme("CP_C", "2", "{'sEntityKey': 'demo_purorder', 'tenantPathNumber': 'TP_A_C'}");
		saveScheme("CP_B2", "2", "{'tenantPathNumber': 'TP_A_B2'}");
		// The account id of the target side is read first, and the context goes back to source
		// before the lookups.
		String targetAccount = example.switchTo("target").getAccountId();
		as("source");

		// CP_C is the scheme with demo_purorder as its source entity; no scheme uses
		// demo_customer.
		assertTrue(CpRuleMetaServiceHelper.hasCpSchemes("demo_purorder"));
		assertFalse(CpRuleMetaServiceHelper.hasCpSchemes("demo_customer"));
		// A number checked against itself is no clash; CP_LINK asked for by CP_NEW is taken, while
		// CP_NEW is held by no stored scheme.
		assertFalse(CpRuleMetaServiceHelper.isCpSchemeNumberExist("CP_LINK", "CP_LINK"));
		assertTrue(CpRuleMetaServiceHelper.isCpSchemeNumberExist("CP_NEW", "CP_LINK"));
		assertFalse(CpRuleMetaServiceHelper.isCpSchemeNumberExist("CP_NEW", "CP_NEW"));
		List<CtCpTanantInfo> tenants = CpRuleMetaServiceHelper.getTargetTenantInfos(Arrays.asList("CP_LINK", "CP_C", "CP_B2"));
		// Three schemes give two target tenants: tenant_b under the target account and tenant_c
		// with acct_c. The comparison is by set, so order does not matter.
		assertEquals(2, tenants.size());
		assertEquals(new HashSet<>(Arrays.asList(new CtCpTanantInfo("tenant_b", targetAccount), new CtCpTanantInfo("tenant_c", "acct_c"))),
				new HashSet<>(tenants));
		// An unknown scheme gives an empty tenant list and a null version.
		assertEquals(Collections.emptyList(), CpRuleMetaServiceHelper.getTargetTenantInfos(Arrays.asList("NO_SUCH")));
		assertNull(CpRuleMetaServiceHelper.getCpSchemeVer("NO_SUCH"));
		// Each source entity key comes back once, as a set.
		assertEquals(new HashSet<>(Arrays.asList("demo_salorder", "demo_purorder")), CpRuleMetaServiceHelper.getAllSEntityKeys());
	}
}
