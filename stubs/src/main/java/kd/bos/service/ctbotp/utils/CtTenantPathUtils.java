/* Stand-in for the platform's tenant path lookup: reads bos_ctbotp_tenantpath of the current account. */
package kd.bos.service.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtTenantPathUtils {
	/** The tenant path with this number, its sourcetenant and targettenant loaded as ctsy_tenant records; null if none. */
	public static DynamicObject getTenantPath(String tenantPathNumber) {
		DynamicObject[] paths = BusinessDataServiceHelper.load("bos_ctbotp_tenantpath", "number,name,sourcetenant,targettenant",
				new QFilter[]{new QFilter("number", "=", tenantPathNumber)});
		return paths == null || paths.length == 0 ? null : paths[0];
	}
}
