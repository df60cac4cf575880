/*
 * Posts a bill-info request from the source account to the target account through the platform's
 * API dispatch, the way a comparison batch asks the target side for its bills, and checks the
 * answer for each compare type. post builds the request, data unwraps a successful envelope into a
 * typed response, and billNos reduces that response to sorted bill numbers.
 */
package kd.bos.ctcompare.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.CtCpTestBase;
import kd.bos.ctcompare.api.CtCpSBillInfos;
import kd.bos.ctcompare.api.CtCpTBillInfo;
import kd.bos.ctcompare.api.paramreq.GetCpBillInfosReq;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.ctcompare.enums.CtCpApiUrlEnum;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;

/**
 * The target side's answer to a comparison batch, posted from the source account to the target
 * account as the comparison action posts it: source bills 1001-1003, basis values SO-001 and SO-003.
 */
class CtCpControllerTest extends CtCpTestBase {

	@BeforeEach
	void storeAnUnlinkedTargetBill() {
		// PO-003 carries SO-003 as srcbillno but has no link row, so it can match by basis but
		// never by link.
		store("[{'account': 'target', 'entity': 'demo_purorder', 'rows': [{'id': 2003, 'billno': 'PO-003', 'srcbillno': 'SO-003', 'amount': 300, 'qty': 6}]}]");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> post(String cpType) {
		// switchTo returns the target's context before the switch back. The post goes to the
		// target's tenant and account, while the request carries the source's.
		RequestContext target = example.switchTo("target");
		as("source");
		GetCpBillInfosReq req = new GetCpBillInfosReq();
		req.setEntityKey("demo_purorder");
		req.setCpType(cpType);
		CtCpSBillInfos bills = new CtCpSBillInfos();
		bills.setTenantId(RequestContext.get().getTenantId());
		bills.setAccountId(RequestContext.get().getAccountId());
		bills.setEntityKey("demo_salorder");
		bills.setBillIds(Arrays.asList(1001L, 1002L, 1003L));
		req.setCtCpSBillInfos(bills);
		req.setCpFields(new HashSet<>(Arrays.asList("amount", "qty", "srcbillno")));
		req.getFilterMap().put("srcbillno", Arrays.asList("SO-001", "SO-003"));
		String result = CtsyApiDispatchServiceHelper.post(target.getTenantId(), target.getAccountId(),
				CtCpApiUrlEnum.GETCPBILLINFOS.getUrl(), SerializationUtils.toJsonString(req), true);
		return SerializationUtils.fromJsonString(result, Map.class);
	}

	private static GetCpBillInfosRes data(Map<String, Object> envelope) {
		assertEquals("0", envelope.get("errorCode"));
		assertEquals(true, envelope.get("status"));
		// Re-serializes the data part of the generic map so it can be read as the typed response.
		return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(envelope.get("data")), GetCpBillInfosRes.class);
	}

	private static String billNos(GetCpBillInfosRes res) {
		return res.getCtCpTBillInfos().stream().map(CtCpTBillInfo::getBillNo).sorted().collect(Collectors.joining(","));
	}

	@Test
	void syncLinkAnswersTheLinkedBillsWithTheirFields() {
		GetCpBillInfosRes res = data(post("SYNCLINK"));

		// PO-003 is left out because it is unlinked, field values come back as text, and 1003
		// appears in neither the link map nor the ids with downstream bills.
		assertEquals("PO-001,PO-002", billNos(res));
		CtCpTBillInfo bill = res.getCtCpTBillInfos().stream().filter(b -> b.getId() == 2002L).findFirst().get();
		assertEquals("SO-002", bill.getFields().get("srcbillno"));
		assertEquals("4", bill.getFields().get("qty"));
		assertEquals(2, res.getLinkMap().size());
		assertEquals(Collections.singleton(2001L), res.getLinkMap().get(1001L));
		assertEquals(Collections.singleton(2002L), res.getLinkMap().get(1002L));
		assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)), new HashSet<>(res.getHasDownBillIds()));
	}

	@Test
	void fieldAnswersTheBillsMatchingTheBasisAndAllOnlyThoseAlsoLinked() {
		GetCpBillInfosRes field = data(post("FIELD"));
		GetCpBillInfosRes all = data(post("ALL"));

		// FIELD matches srcbillno against SO-001 and SO-003 alone and sends no link map. ALL keeps
		// only PO-001, which is both linked and matching, yet its link map still holds the links
		// of both 1001 and 1002.
		assertEquals("PO-001,PO-003", billNos(field));
		assertTrue(field.getLinkMap().isEmpty());
		assertEquals("PO-001", billNos(all));
		assertEquals(2, all.getLinkMap().size());
	}

	@Test
	void unknownCompareTypeAnswersTheFailureCode() {
		Map<String, Object> envelope = post("NONE");

		// An unrecognised compare type comes back as an error envelope, not as a thrown exception.
		assertEquals("1000", envelope.get("errorCode"));
		assertEquals(false, envelope.get("status"));
		assertEquals("获取对比单据信息失败。", envelope.get("message"));
	}
}
