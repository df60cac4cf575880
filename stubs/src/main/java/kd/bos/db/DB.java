/* Stand-in for the platform's JDBC facade: one in-memory H2 database per account, reached by every route. */
package kd.bos.db;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
	/** Columns known to exist, per database url and upper-case table name. */
	private static final Map<String, Set<String>> TABLES = new ConcurrentHashMap<>();

	public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
		return run(sql.getSql(), sql.getParams(), ps -> {
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		});
	}

	/** Runs the query and materialises its rows; columns are named by their labels. */
	public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
		return query(route, sql, rs -> {
			ResultSetMetaData md = rs.getMetaData();
			String[] names = new String[md.getColumnCount()];
			for (int i = 0; i < names.length; i++)
				names[i] = md.getColumnLabel(i + 1);
			List<Object[]> rows = new ArrayList<>();
			while (rs.next()) {
				Object[] row = new Object[names.length];
				for (int i = 0; i < names.length; i++)
					row[i] = value(rs.getObject(i + 1));
				rows.add(row);
			}
			return Algo.create(algoKey).createDataSet(new Input[] {
					new CollectionInput(RowMetaFactory.createRowMeta(names, new DataType[names.length]), rows) });
		});
	}

	public static int update(DBRoute route, SqlBuilder sql) {
		return run(sql.getSql(), sql.getParams(), PreparedStatement::executeUpdate);
	}

	public static int update(DBRoute route, String sql, Object... params) {
		List<Object> values = new ArrayList<>();
		for (Object p : params)
			values.add(p instanceof SqlParameter ? ((SqlParameter) p).getValue() : p);
		return run(sql, values, PreparedStatement::executeUpdate);
	}

	/**
	 * Stand-in hook: makes sure the table exists with the given columns (name to SQL type; the first is
	 * the primary key). DDL runs on a connection of its own, because H2 commits an open transaction on DDL.
	 */
	public static synchronized void ensureTable(String table, Map<String, String> columns) {
		String key = url() + "|" + table.toUpperCase();
		Set<String> known = TABLES.computeIfAbsent(key, k -> new HashSet<>());
		if (known.containsAll(columns.keySet()))
			return;
		try (Connection c = DriverManager.getConnection(url()); Statement st = c.createStatement()) {
			String pk = columns.keySet().iterator().next();
			st.execute("CREATE TABLE IF NOT EXISTS " + table + " (" + pk + " " + columns.get(pk) + " PRIMARY KEY)");
			for (Map.Entry<String, String> col : columns.entrySet()) {
				if (!known.contains(col.getKey()))
					st.execute("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + col.getKey() + " " + col.getValue());
			}
			known.addAll(columns.keySet());
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQLException, e.getMessage());
		}
	}

	private interface Action<T> {
		T apply(PreparedStatement ps) throws SQLException;
	}

	/** Runs on the thread's transaction connection, or else on a connection of its own that autocommits. */
	private static <T> T run(String sql, List<Object> params, Action<T> action) {
		String url = url();
		try {
			Connection tx = TX.connection(url);
			Connection c = tx != null ? tx : DriverManager.getConnection(url);
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				for (int i = 0; i < params.size(); i++) {
					Object v = params.get(i);
					ps.setObject(i + 1, v instanceof Date && !(v instanceof Timestamp) ? new Timestamp(((Date) v).getTime())
							: v instanceof Enum ? ((Enum<?>) v).name() : v);
				}
				return action.apply(ps);
			} finally {
				if (tx == null)
					c.close();
			}
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQLException, e.getMessage() + " [" + sql + "] " + Arrays.toString(params.toArray()));
		}
	}

	/** JDBC values as the stand-in hands them out: times as java.util.Date, long text as String. */
	private static Object value(Object v) throws SQLException {
		if (v instanceof Date)
			return new Date(((Date) v).getTime());
		if (v instanceof Clob)
			return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
		return v;
	}

	private static String url() {
		RequestContext rc = RequestContext.get();
		if (rc == null || rc.getAccountId() == null)
			throw new IllegalStateException("No RequestContext with an account on this thread");
		return "jdbc:h2:mem:" + rc.getAccountId() + ";DB_CLOSE_DELAY=-1";
	}
}
