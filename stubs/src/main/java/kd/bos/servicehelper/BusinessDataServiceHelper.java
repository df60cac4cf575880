/*
 * Stand-in for the platform's business data service: loads whole records with their entries and
 * multi-basedata rows; basedata values are the referenced records (two levels deep), their ids under
 * "<field>_id" (rows of a multi-basedata field: fbasedataid and fbasedataid_id).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	/** The matching records (all their properties); an empty array when none match. */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return load(EntityMetadataCache.getDataEntityType(entityName), filters).toArray(new DynamicObject[0]);
	}

	/** The record with the primary key, or null. */
	public static DynamicObject loadSingle(Object pk, String entityName) {
		MainEntityType t = EntityMetadataCache.getDataEntityType(entityName);
		List<DynamicObject> objs = load(t, new QFilter[] { new QFilter(t.getPrimaryKey().getName(), "=", pk) });
		return objs.isEmpty() ? null : objs.get(0);
	}

	public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
		return loadSingle(pk, entityName);
	}

	/** The records of the primary keys, as objects of type (e.g. a sub type), by primary key. */
	public static Map<Object, DynamicObject> loadFromCache(Object[] pks, MainEntityType type) {
		Map<Object, DynamicObject> map = new LinkedHashMap<>();
		for (DynamicObject o : load(type, new QFilter[] { new QFilter(type.getPrimaryKey().getName(), "in", pks) }))
			map.put(o.getPkValue(), o);
		return map;
	}

	private static List<DynamicObject> load(MainEntityType type, QFilter[] filters) {
		List<Object> ids = new ArrayList<>();
		try (DataSet ds = ORM.create().queryDataSet("load", type.getName(), type.getPrimaryKey().getName(), filters)) {
			for (Row r : ds)
				ids.add(r.get(0));
		}
		return rows(type, type.getAlias(), type.getDBRouteKey(), "fid", ids, null, null, 0);
	}

	/**
	 * Reads the rows of table whose keyColumn is in keys as objects of type and, when parents is given,
	 * adds each to the collection coll of the parent its key names; then fills entries, multi-basedata
	 * rows and basedata references.
	 */
	private static List<DynamicObject> rows(EntityType type, String table, String route, String keyColumn,
			Collection<Object> keys, Map<Object, DynamicObject> parents, String coll, int depth) {
		List<DynamicObject> objs = new ArrayList<>();
		if (keys.isEmpty())
			return objs;
		String pkColumn = BusinessDataWriter.column(type.getPrimaryKey());
		SqlBuilder sql = new SqlBuilder().append("SELECT * FROM " + table + " WHERE").appendIn(keyColumn, keys.toArray())
				.append("ORDER BY " + (type instanceof EntryType ? "fseq, fid" : pkColumn));
		Map<Object, DynamicObject> byId = new LinkedHashMap<>();
		try (DataSet ds = DB.queryDataSet("load", new DBRoute(route), sql)) {
			for (Row r : ds) {
				DynamicObject o = new DynamicObject(type);
				o.beginInit();
				for (DynamicProperty p : type.getProperties().values()) {
					if (!(p instanceof ICollectionProperty))
						o.set(p instanceof BasedataProp ? p.getName() + "_id" : p.getName(), r.get(BusinessDataWriter.column(p)));
				}
				o.endInit();
				objs.add(o);
				byId.put(o.getPkValue(), o);
				if (parents != null)
					parents.get(r.get(keyColumn)).getDynamicObjectCollection(coll).add(o);
			}
		}
		for (DynamicProperty p : type.getProperties().values()) {
			if (p instanceof EntryProp) {
				EntryType et = (EntryType) ((EntryProp) p).getItemType();
				rows(et, et.getAlias(), route, "fparentid", byId.keySet(), byId, p.getName(), depth);
			} else if (p instanceof MulBasedataProp) {
				rows((EntityType) ((MulBasedataProp) p).getItemType(), table + "_" + p.getName(), route, "fid", byId.keySet(),
						byId, p.getName(), depth);
			} else if (p instanceof BasedataProp) {
				references(objs, (BasedataProp) p, depth);
			}
		}
		return objs;
	}

	/** Sets the referenced records of a basedata property (below two levels only the ids are kept). */
	private static void references(List<DynamicObject> objs, BasedataProp p, int depth) {
		MainEntityType ref = p.getComplexType();
		if (ref == null || depth >= 2)
			return;
		String idName = p.getName() + "_id";
		Set<Object> ids = new LinkedHashSet<>();
		for (DynamicObject o : objs) {
			Object id = o.get(idName);
			if (id != null && !"0".equals(id.toString()) && !id.toString().trim().isEmpty())
				ids.add(id);
		}
		BusinessDataWriter.createTables(ref);
		Map<Object, DynamicObject> refs = new HashMap<>();
		for (DynamicObject r : rows(ref, ref.getAlias(), ref.getDBRouteKey(), "fid", new ArrayList<>(ids), null, null, depth + 1))
			refs.put(r.getPkValue(), r);
		for (DynamicObject o : objs) {
			Object id = o.get(idName);
			o.beginInit();
			o.set(p.getName(), refs.get(id));
			o.set(idName, id);
			o.endInit();
		}
	}
}
