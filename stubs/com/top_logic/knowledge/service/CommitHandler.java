/*
 * Stand-in for the host platform's interface of this name: registers commit participants.
 */
package com.top_logic.knowledge.service;

/**
 * Registers {@link Committable}s with the current transaction of the calling thread.
 */
public interface CommitHandler {

	/**
	 * Adds the given participant to the calling thread's current transaction.
	 */
	void addCommittable(Committable committable);

	/**
	 * Removes the given participant from the calling thread's current transaction, if any.
	 */
	void removeCommittable(Committable committable);
}
