/*
 * Stand-in for the host platform's interface of this name: a participant in a commit.
 */
package com.top_logic.knowledge.service;

import com.top_logic.basic.sql.CommitContext;

/**
 * A participant in the commit of a transaction; asked in phases, each may veto.
 */
public interface Committable {

	/**
	 * First phase: prepares the commit; false vetoes it.
	 */
	boolean prepare(CommitContext context);

	/**
	 * Second phase: prepares deletions; false vetoes the commit.
	 */
	boolean prepareDelete(CommitContext context);

	/**
	 * Third phase: commits; false vetoes the commit.
	 */
	boolean commit(CommitContext context);

	/**
	 * Called last, after both a successful and a failed commit, and after a rollback.
	 */
	void complete(CommitContext context);

	/**
	 * Discards the changes of this participant; false if that failed.
	 */
	boolean rollback(CommitContext context);
}
