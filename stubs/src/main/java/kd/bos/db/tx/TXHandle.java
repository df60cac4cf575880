/* Stand-in for the platform's transaction handle: close commits, or rolls back when marked. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class TXHandle implements AutoCloseable {
	private final Map<String, Connection> connections = new LinkedHashMap<>();
	private boolean rollback;
	private boolean closed;

	public void markRollback() {
		rollback = true;
	}

	Connection connection(String url) throws SQLException {
		Connection c = connections.get(url);
		if (c == null) {
			c = DriverManager.getConnection(url);
			c.setAutoCommit(false);
			connections.put(url, c);
		}
		return c;
	}

	@Override
	public void close() {
		if (closed)
			return;
		closed = true;
		TX.remove(this);
		RuntimeException failure = null;
		for (Connection c : connections.values()) {
			try {
				if (rollback)
					c.rollback();
				else
					c.commit();
				c.close();
			} catch (SQLException e) {
				failure = new IllegalStateException("Transaction end failed", e);
			}
		}
		if (failure != null)
			throw failure;
	}
}
