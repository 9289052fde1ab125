/*
 * Stand-in for the host platform's class of this name: a pool of database connections (no SQL here).
 */
package com.top_logic.basic.sql;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Hands out {@link PooledConnection}s and takes them back for reuse.
 */
public class ConnectionPool {

	private final Deque<PooledConnection> _free = new ArrayDeque<>();

	ConnectionPool() {
		super();
	}

	/**
	 * A free connection of this pool, or a new one if none is free.
	 */
	public synchronized PooledConnection borrowWriteConnection() {
		PooledConnection free = _free.poll();
		return free != null ? free : new PooledConnection(this);
	}

	/**
	 * Gives a connection borrowed from this pool back.
	 *
	 * @throws IllegalArgumentException
	 *         If the connection belongs to another pool or is already free.
	 */
	public synchronized void releaseWriteConnection(PooledConnection connection) {
		if (connection.getPool() != this) {
			throw new IllegalArgumentException("Connection does not belong to this pool.");
		}
		if (_free.contains(connection)) {
			throw new IllegalArgumentException("Connection was already released.");
		}
		_free.push(connection);
	}
}
