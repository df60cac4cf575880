/* Plain stand-in of the platform's cross-tenant conversion engine: reads the sync logs (bos_ctbotp_synclog) stored in the current account. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.orm.query.QFilter;

public class CtSyncLogServiceHelper {
	/** The sync logs of these source bills. */
	public static List<SyncLog> getSSyncLogsBySbillIds(List<Long> sourceBillIds) {
		List<SyncLog> logs = new ArrayList<>();
		for (DynamicObject log : QueryServiceHelper.query("bos_ctbotp_synclog", "id,sbillid,tbillid,ruleid,opuser,sourceoperate",
				new QFilter[]{new QFilter("sbillid", "in", sourceBillIds)})) {
			logs.add(new SyncLog(log.getLong("id"), log.getLong("sbillid"), log.getLong("tbillid"), log.getString("ruleid"),
					log.getLong("opuser"), log.getString("sourceoperate")));
		}
		return logs;
	}
}
