/*
 * Stand-in for the host platform's interface of this name: controls the revision a session reads.
 */
package com.top_logic.knowledge.service;

/**
 * Controls which committed revision the calling thread reads.
 */
public interface HistoryManager {

	/**
	 * Makes the calling thread read the latest committed state from now on.
	 */
	void updateSessionRevision();
}
