/* Stand-in for the platform's distributed lock: an in-process named lock. */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {
	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
	private final ReentrantLock lock;
	private boolean held;

	private DLock(String key) {
		this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
	}

	public static DLock create(String key) {
		return new DLock(key);
	}

	public void lock() {
		lock.lock();
		held = true;
	}

	public boolean tryLock() {
		if (!held)
			held = lock.tryLock();
		return held;
	}

	/** Releases the lock if this instance holds it; otherwise does nothing. */
	public void unlock() {
		if (held) {
			held = false;
			lock.unlock();
		}
	}

	@Override
	public void close() {
		unlock();
	}
}
