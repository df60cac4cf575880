/*
 * Stand-in for the platform's data writer. Property x is column fx (the pk id is fid); entry tables have
 * fid, fparentid, fseq; multi-basedata rows live in <owner table>_<field> (fpkid, fid = owner id,
 * fbasedataid). Tables are created, and missing columns added, the first time a type is written or read.
 */
package kd.bos.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;

public class BusinessDataWriter {
	/**
	 * Inserts the objects (with their entries and multi-basedata rows) into the tables of type, under its
	 * current alias and route. A missing long id gets ID.genLongId(); a text id must be given. Only values
	 * that are set are written; the other columns keep their defaults (0, false, ' ', null for times).
	 * Saving an empty array only creates the tables.
	 */
	public static void save(IDataEntityType type, Object[] dataEntities) {
		MainEntityType t = (MainEntityType) type;
		createTables(t);
		DBRoute route = new DBRoute(t.getDBRouteKey());
		for (Object o : dataEntities)
			insert(route, t, t.getAlias(), (DynamicObject) o, null, 0);
	}

	/** Stand-in hook behind SaveServiceHelper: updates the changed header properties of each object by its id. */
	public static void update(DynamicObject[] dataEntities) {
		for (DynamicObject o : dataEntities) {
			MainEntityType t = (MainEntityType) o.getDynamicObjectType();
			createTables(t);
			Set<DynamicProperty> props = new LinkedHashSet<>();
			for (String name : o.getChangedProperties()) {
				DynamicProperty p = t.getProperty(name);
				if (p == null && name.endsWith("_id"))
					p = t.getProperty(name.substring(0, name.length() - 3));
				if (p != null && p != t.getPrimaryKey() && !(p instanceof ICollectionProperty))
					props.add(p);
			}
			if (props.isEmpty())
				continue;
			StringBuilder sql = new StringBuilder("UPDATE " + t.getAlias() + " SET ");
			List<Object> params = new ArrayList<>();
			for (DynamicProperty p : props) {
				sql.append(params.isEmpty() ? "" : ", ").append(column(p)).append(" = ?");
				params.add(value(o, p));
			}
			params.add(o.getPkValue());
			DB.update(new DBRoute(t.getDBRouteKey()), new SqlBuilder().append(sql + " WHERE fid = ?", params.toArray()));
		}
	}

	/** Stand-in hook: creates the tables of type (header, entries, multi-basedata rows) under its current alias. */
	public static void createTables(MainEntityType type) {
		createTables(type, type.getAlias(), null);
	}

	/** Stand-in hook: the column of a property ("fx" for x; the multi-basedata row reference is fbasedataid). */
	public static String column(DynamicProperty p) {
		return p.getName().equals("fbasedataid") ? "fbasedataid" : "f" + p.getName();
	}

	private static void createTables(EntityType t, String table, Class<?> parentIdType) {
		Class<?> idType = t.getPrimaryKey().getPropertyType();
		Map<String, String> columns = new LinkedHashMap<>();
		columns.put("fid", sqlType(idType, false));
		if (parentIdType != null)
			columns.put("fparentid", sqlType(parentIdType, false));
		for (DynamicProperty p : t.getProperties().values()) {
			if (p instanceof EntryProp) {
				EntryType et = (EntryType) ((EntryProp) p).getItemType();
				createTables(et, et.getAlias(), idType);
			} else if (p instanceof MulBasedataProp) {
				Map<String, String> rows = new LinkedHashMap<>();
				rows.put("fpkid", "BIGINT");
				rows.put("fid", sqlType(idType, false));
				rows.put("fbasedataid", sqlType(((BasedataProp) p).getRefIdProp().getPropertyType(), false));
				DB.ensureTable(table + "_" + p.getName(), rows);
			} else if (p instanceof BasedataProp) {
				columns.put(column(p), sqlType(((BasedataProp) p).getRefIdProp().getPropertyType(), true));
			} else if (p != t.getPrimaryKey()) {
				columns.put(column(p), sqlType(p.getPropertyType(), true));
			}
		}
		DB.ensureTable(table, columns);
	}

	private static String sqlType(Class<?> c, boolean withDefault) {
		String type = c == Long.class ? "BIGINT" : c == Integer.class ? "INT" : c == BigDecimal.class ? "DECIMAL(23,10)"
				: c == Boolean.class ? "BOOLEAN" : c == Date.class ? "TIMESTAMP" : "VARCHAR";
		if (!withDefault || c == Date.class)
			return type;
		return type + (c == Boolean.class ? " DEFAULT FALSE" : c == String.class ? " DEFAULT ' '" : " DEFAULT 0");
	}

	private static void insert(DBRoute route, EntityType t, String table, DynamicObject o, Object parentId, int seq) {
		DynamicSimpleProperty pk = t.getPrimaryKey();
		Object id = o.get(pk.getName());
		if (id == null || id instanceof Number && ((Number) id).longValue() == 0 || id.toString().trim().isEmpty()) {
			if (pk.getPropertyType() != Long.class)
				throw new KDBizException("The id of a new " + t.getName() + " must be given.");
			id = ID.genLongId();
			o.beginInit();
			o.set(pk.getName(), id);
			o.endInit();
		}
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("fid", id);
		if (parentId != null) {
			values.put("fparentid", parentId);
			values.put("fseq", seq);
		}
		for (DynamicProperty p : t.getProperties().values()) {
			Object v = p == pk || p instanceof ICollectionProperty ? null : value(o, p);
			if (v != null)
				values.put(column(p), v);
		}
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String c : values.keySet()) {
			cols.append(cols.length() == 0 ? "" : ",").append(c);
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		DB.update(route, new SqlBuilder().append("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")",
				values.values().toArray()));
		for (DynamicProperty p : t.getProperties().values()) {
			if (p instanceof EntryProp) {
				EntryType et = (EntryType) ((EntryProp) p).getItemType();
				int i = 0;
				for (DynamicObject row : o.getDynamicObjectCollection(p.getName()))
					insert(route, et, et.getAlias(), row, id, ++i);
			} else if (p instanceof MulBasedataProp) {
				for (DynamicObject row : o.getDynamicObjectCollection(p.getName())) {
					Object ref = value(row, ((MulBasedataProp) p).getRefBaseProp());
					if (ref != null)
						DB.update(route, new SqlBuilder().append("INSERT INTO " + table + "_" + p.getName()
								+ " (fpkid, fid, fbasedataid) VALUES (?,?,?)", ID.genLongId(), id, ref));
				}
			}
		}
	}

	/** The value to store for a property: a basedata value as its id. */
	private static Object value(DynamicObject o, DynamicProperty p) {
		Object v = o.get(p.getName());
		if (p instanceof BasedataProp) {
			if (v instanceof DynamicObject)
				v = ((DynamicObject) v).getPkValue();
			if (v == null)
				v = o.get(p.getName() + "_id");
		}
		return v;
	}
}
