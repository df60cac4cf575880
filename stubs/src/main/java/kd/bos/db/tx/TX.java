/* Stand-in for the platform's transactions: a per-thread stack of handles, each with its own connections. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

public class TX {
	private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

	/** Starts a new transaction on this thread; it is in effect until its handle is closed. */
	public static TXHandle requiresNew() {
		TXHandle h = new TXHandle();
		STACK.get().push(h);
		return h;
	}

	/** Stand-in hook: the connection of the thread's innermost transaction to url, or null outside one. */
	public static Connection connection(String url) throws SQLException {
		TXHandle h = STACK.get().peek();
		return h == null ? null : h.connection(url);
	}

	static void remove(TXHandle h) {
		STACK.get().remove(h);
	}
}
