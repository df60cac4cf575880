/* Stand-in for the platform's tenant registry lookups: reads ctsy_tenant of the current account. */
package kd.bos.entity.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtTenantUtil {
	private static final String FORM = "ctsy_tenant";

	/** The tenant record of this tenant id and account id, or null. */
	public static DynamicObject getTenantInfoById(String tenantId, String accountId) {
		DynamicObject[] tenants = BusinessDataServiceHelper.load(FORM, "number,name,tenantid,accountid,enable",
				new QFilter[]{new QFilter("tenantid", "=", tenantId), new QFilter("accountid", "=", accountId)});
		return tenants == null || tenants.length == 0 ? null : tenants[0];
	}

	/** The tenant record with this pk, or null. */
	public static DynamicObject getTenantInfoByPk(Long pk) {
		return BusinessDataServiceHelper.loadSingle(pk, FORM);
	}
}
