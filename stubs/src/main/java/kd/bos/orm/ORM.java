/*
 * Stand-in for the platform's ORM query: compiles a select list of property paths and QFilters into
 * SQL over the entity's tables. A path is a field key (header or entry field), "<entry>.<field>",
 * "<entry>.<sub>.<field>", "<entry>.id"/"<entry>.seq", or goes on through basedata ("customer.number");
 * a basedata or multi-basedata field gives the referenced id. Rows are flattened, one per deepest joined
 * entry (or multi-basedata) row. A filter on an entry that the select does not join becomes EXISTS.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class ORM {
	public static ORM create() {
		return new ORM();
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		return queryDataSet(algoKey, entityName, selectFields, filters, null, 0);
	}

	/** Stand-in hook behind QueryServiceHelper: orderBy "path [asc|desc],..." (blank: by id), top > 0 limits rows. */
	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
			int top) {
		Query q = new Query(type(entityName), new int[1]);
		StringBuilder columns = new StringBuilder();
		for (String item : selectFields.split(",")) {
			String[] parts = item.trim().split("\\s+");
			if (!parts[0].isEmpty())
				columns.append(columns.length() == 0 ? "" : ", ").append(q.column(parts[0])).append(" AS \"")
						.append(parts[parts.length - 1]).append('"');
		}
		List<Object> params = new ArrayList<>();
		String where = where(q, filters, params);
		StringBuilder order = new StringBuilder();
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			for (String item : orderBy.split(",")) {
				String[] parts = item.trim().split("\\s+");
				order.append(order.length() == 0 ? "" : ", ").append(q.column(parts[0])).append(parts.length > 1 ? " " + parts[1] : "");
			}
		} else {
			order.append(q.root).append(".fid");
			for (String col : q.orderColumns)
				order.append(", ").append(col);
		}
		String sql = "SELECT " + columns + " FROM " + q.type.getAlias() + " " + q.root + q.from + where + " ORDER BY " + order
				+ (top > 0 ? " LIMIT " + top : "");
		return DB.queryDataSet(algoKey, new DBRoute(q.type.getDBRouteKey()), new SqlBuilder().append(sql, params.toArray()));
	}

	/** The number of records of the entity that match the filters. */
	public int count(String algoKey, String entityName, QFilter[] filters) {
		Query q = new Query(type(entityName), new int[1]);
		List<Object> params = new ArrayList<>();
		String where = where(q, filters, params);
		String sql = "SELECT COUNT(*) FROM " + q.type.getAlias() + " " + q.root + q.from + where;
		try (DataSet ds = DB.queryDataSet(algoKey, new DBRoute(q.type.getDBRouteKey()), new SqlBuilder().append(sql, params.toArray()))) {
			return ds.next().getInteger(0);
		}
	}

	private static MainEntityType type(String entityName) {
		MainEntityType t = EntityMetadataCache.getDataEntityType(entityName);
		if (t == null)
			throw new KDBizException("No metadata for entity " + entityName);
		BusinessDataWriter.createTables(t);
		return t;
	}

	private static String where(Query q, QFilter[] filters, List<Object> params) {
		StringBuilder w = new StringBuilder();
		if (filters != null) {
			for (QFilter f : filters) {
				if (f != null)
					w.append(w.length() == 0 ? " WHERE " : " AND ").append(filter(q, f, params));
			}
		}
		return w.toString();
	}

	private static String filter(Query q, QFilter f, List<Object> params) {
		String s = condition(q, f, params);
		for (Object[] n : f.getNests())
			s = "(" + s + " " + n[0] + " " + filter(q, (QFilter) n[1], params) + ")";
		return s;
	}

	/** One comparison; on an entry not joined by the select it becomes EXISTS over a joined copy. */
	private static String condition(Query q, QFilter f, List<Object> params) {
		q.strict = true;
		try {
			return compare(q, f, params);
		} catch (NeedsJoin e) {
			Query sub = new Query(q.type, q.seq);
			String c = compare(sub, f, params);
			return "EXISTS (SELECT 1 FROM " + q.type.getAlias() + " " + sub.root + sub.from + " WHERE " + sub.root + ".fid = "
					+ q.root + ".fid AND " + c + ")";
		} finally {
			q.strict = false;
		}
	}

	private static String compare(Query q, QFilter f, List<Object> params) {
		String col = q.column(f.getProperty());
		String cp = f.getCP().trim().toLowerCase();
		Object v = f.getValue();
		switch (cp) {
		case "is null":
		case "is not null":
			return col + " " + cp.toUpperCase();
		case "in":
		case "not in":
			List<Object> values = v instanceof Collection ? new ArrayList<>((Collection<?>) v)
					: v instanceof Object[] ? Arrays.asList((Object[]) v) : v == null ? Collections.emptyList() : Collections.singletonList(v);
			if (values.isEmpty())
				return cp.equals("in") ? "1 = 0" : "1 = 1";
			StringBuilder in = new StringBuilder(col).append(cp.equals("in") ? " IN (" : " NOT IN (");
			for (int i = 0; i < values.size(); i++) {
				in.append(i == 0 ? "?" : ",?");
				params.add(coerce(values.get(i), q.lastType));
			}
			return in.append(')').toString();
		case "like":
		case "not like":
			params.add(String.valueOf(v));
			return col + " " + cp.toUpperCase() + " ?";
		case "=":
		case "!=":
		case "<>":
		case ">":
		case ">=":
		case "<":
		case "<=":
			if (v == null)
				return col + (cp.equals("=") ? " IS NULL" : " IS NOT NULL");
			params.add(coerce(v, q.lastType));
			return col + " " + (cp.equals("!=") ? "<>" : cp) + " ?";
		default:
			throw new IllegalArgumentException("Unknown compare type " + f.getCP());
		}
	}

	/** A filter value in the column's type, so that numbers of any class compare numerically. */
	private static Object coerce(Object v, Class<?> type) {
		if (v instanceof DynamicObject)
			v = ((DynamicObject) v).getPkValue();
		if (v == null || type == null || type.isInstance(v) && !(v instanceof BigDecimal))
			return v;
		if (type == String.class)
			return v.toString();
		if (Number.class.isAssignableFrom(type)) {
			if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
				return ((Number) v).longValue();
			try {
				return new BigDecimal(v.toString().trim());
			} catch (NumberFormatException e) {
				return v;
			}
		}
		if (type == Boolean.class)
			return "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
		return v;
	}

	private static final class NeedsJoin extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/** The FROM clause being built for one entity: root alias plus the joins the paths need. */
	private static final class Query {
		final MainEntityType type;
		final int[] seq;
		final String root;
		final StringBuilder from = new StringBuilder();
		final Map<String, String> joins = new HashMap<>();
		final List<String> orderColumns = new ArrayList<>();
		/** When set, a path that needs a new entry or multi-basedata join throws NeedsJoin. */
		boolean strict;
		/** The Java type of the last column resolved. */
		Class<?> lastType;

		Query(MainEntityType type, int[] seq) {
			this.type = type;
			this.seq = seq;
			this.root = "t" + seq[0]++;
		}

		String column(String path) {
			List<String> segs = new ArrayList<>(Arrays.asList(path.split("\\.")));
			List<String> chain = type.getProperty(segs.get(0)) == null ? entryChain(type, segs.get(0)) : null;
			if (chain != null)
				segs.addAll(0, chain);
			EntityType cur = type;
			String alias = root;
			String key = "";
			for (int i = 0; i < segs.size(); i++) {
				DynamicProperty p = cur.getProperty(segs.get(i));
				if (p == null)
					throw new KDBizException("Entity " + type.getName() + " has no property path " + path);
				key += "." + p.getName();
				boolean last = i == segs.size() - 1;
				if (p instanceof EntryProp) {
					EntryType et = (EntryType) ((EntryProp) p).getItemType();
					alias = join(key, et.getAlias(), "fparentid", alias + ".fid", ".fseq");
					cur = et;
					if (last) {
						lastType = Long.class;
						return alias + ".fid";
					}
				} else if (p instanceof BasedataProp) {
					BasedataProp bp = (BasedataProp) p;
					String idColumn = alias + "." + BusinessDataWriter.column(p);
					if (p instanceof MulBasedataProp) {
						String table = (cur instanceof EntryType ? ((EntryType) cur).getAlias() : ((MainEntityType) cur).getAlias())
								+ "_" + p.getName();
						idColumn = join(key, table, "fid", alias + ".fid", ".fpkid") + ".fbasedataid";
					}
					lastType = bp.getRefIdProp().getPropertyType();
					if (last)
						return idColumn;
					MainEntityType ref = bp.getComplexType();
					BusinessDataWriter.createTables(ref);
					alias = join(key + "#", ref.getAlias(), "fid", idColumn, null);
					cur = ref;
				} else if (last) {
					lastType = p.getPropertyType();
					return alias + "." + BusinessDataWriter.column(p);
				} else {
					throw new KDBizException("Entity " + type.getName() + " has no property path " + path);
				}
			}
			return null;
		}

		/** Joins table once per path key; orderColumn (".fseq"/".fpkid") marks a join that multiplies rows. */
		private String join(String key, String table, String column, String on, String orderColumn) {
			String a = joins.get(key);
			if (a == null) {
				if (strict && orderColumn != null)
					throw new NeedsJoin();
				a = "t" + seq[0]++;
				from.append(" LEFT JOIN ").append(table).append(' ').append(a).append(" ON ").append(a).append('.')
						.append(column).append(" = ").append(on);
				joins.put(key, a);
				if (orderColumn != null)
					orderColumns.add(a + orderColumn);
			}
			return a;
		}

		/** The keys of the entries from t down to the entity that declares key (empty if none does). */
		private static List<String> entryChain(EntityType t, String key) {
			for (DynamicProperty p : t.getProperties().values()) {
				if (p instanceof EntryProp) {
					EntityType item = (EntityType) ((EntryProp) p).getItemType();
					List<String> chain = item.getProperty(key) != null ? new ArrayList<>() : entryChain(item, key);
					if (chain != null) {
						chain.add(0, p.getName());
						return chain;
					}
				}
			}
			return null;
		}
	}
}
