/*
 * Stand-in for the host platform's interface of this name: a transaction of the knowledge base.
 */
package com.top_logic.knowledge.service;

/**
 * A transaction; closing it without a prior commit rolls it back.
 */
public interface Transaction extends AutoCloseable {

	/**
	 * Commits the changes of the transaction; false if the commit failed.
	 */
	boolean commit();

	/**
	 * Ends the transaction, rolling back whatever has not been committed.
	 */
	@Override
	void close();
}
