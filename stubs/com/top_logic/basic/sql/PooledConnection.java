/*
 * Stand-in for the host platform's class of this name: a connection borrowed from a pool.
 */
package com.top_logic.basic.sql;

/**
 * A connection handed out by a {@link ConnectionPool}.
 */
public class PooledConnection {

	private final ConnectionPool _pool;

	PooledConnection(ConnectionPool pool) {
		_pool = pool;
	}

	/**
	 * The pool this connection belongs to.
	 */
	public ConnectionPool getPool() {
		return _pool;
	}
}
