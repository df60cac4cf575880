/* Plain stand-in of the platform's cross-tenant conversion engine: reads the link rows (bos_ctbotp_link) stored in the current account. */
package kd.bos.ctbotp.link;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CtBillTcQueryService {
	/** The links from these source bills of the source tenant and account to bills of targetEntityKey. */
	public static List<CtBFRow> queryDownBillByEntityKey(String tenantId, String accountId, String sourceEntityKey,
			Long[] sourceBillIds, String targetEntityKey) {
		List<CtBFRow> rows = new ArrayList<>();
		for (DynamicObject link : QueryServiceHelper.query("bos_ctbotp_link", "sbillid,tbillid", new QFilter[]{
				new QFilter("stenantid", "=", tenantId), new QFilter("saccountid", "=", accountId),
				new QFilter("sentitykey", "=", sourceEntityKey), new QFilter("sbillid", "in", Arrays.asList(sourceBillIds)),
				new QFilter("tentitykey", "=", targetEntityKey)})) {
			rows.add(new CtBFRow(link.getLong("sbillid"), link.getLong("tbillid")));
		}
		return rows;
	}
}
