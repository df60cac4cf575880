/* Stand-in for the platform's query service: flat rows named as selected (a basedata field gives its id). */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return query(entityName, selectFields, filters, null, 0);
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy,
			int top) {
		try (DataSet ds = queryDataSet("QueryServiceHelper", entityName, selectFields, filters, orderBy, top)) {
			String[] names = ds.getRowMeta().getFieldNames();
			String pk = EntityMetadataCache.getDataEntityType(entityName).getPrimaryKey().getName();
			DynamicObjectType type = new DynamicObjectType(entityName);
			for (String name : names)
				type.registerSimpleProperty(new DynamicSimpleProperty(name, Object.class, null)).setPrimaryKey(name.equals(pk));
			DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
			for (Row r : ds) {
				DynamicObject o = rows.addNew();
				o.beginInit();
				for (int i = 0; i < names.length; i++)
					o.set(names[i], r.get(i));
				o.endInit();
			}
			return rows;
		}
	}

	/** The first row, or null. */
	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy, int top) {
		return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters, orderBy, top);
	}
}
