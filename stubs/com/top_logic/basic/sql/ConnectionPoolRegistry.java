/*
 * Stand-in for the host platform's class of this name: access to the application's connection pools.
 */
package com.top_logic.basic.sql;

/**
 * Gives access to the single {@link ConnectionPool}.
 */
public final class ConnectionPoolRegistry {

	private static final ConnectionPool DEFAULT_POOL = new ConnectionPool();

	/**
	 * The default (and only) connection pool.
	 */
	public static ConnectionPool getDefaultConnectionPool() {
		return DEFAULT_POOL;
	}
}
