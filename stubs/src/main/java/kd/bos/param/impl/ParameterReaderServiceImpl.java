/* Stand-in for the platform's parameter reader: custom parameters are the rows (key, value) of form bos_customparam. */
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.CustomParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ParameterReaderServiceImpl {
	/** The stored values of the search keys that have one. */
	public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
		Map<String, String> values = new HashMap<>();
		QFilter filter = new QFilter("key", "in", param.getSearchKeySet());
		for (DynamicObject row : QueryServiceHelper.query("bos_customparam", "key,value", new QFilter[] { filter }))
			values.put(row.getString("key"), row.getString("value"));
		return values;
	}
}
