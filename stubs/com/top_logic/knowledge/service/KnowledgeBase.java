/*
 * Stand-in for the host platform's interface of this name: the store of persistent objects.
 */
package com.top_logic.knowledge.service;

import java.util.List;

import com.top_logic.basic.TLID;
import com.top_logic.knowledge.objects.KnowledgeObject;

/**
 * The store of persistent objects; reads and writes happen in the calling thread's context.
 */
public interface KnowledgeBase {

	/**
	 * Creates a new object of the given type in the calling thread's context.
	 */
	KnowledgeObject createKnowledgeObject(String type);

	/**
	 * The object with the given id if it is visible to the calling thread and of the given type,
	 * else null.
	 */
	KnowledgeObject getKnowledgeObject(String type, TLID id);

	/**
	 * All objects of the given type visible to the calling thread, sorted by id ascending.
	 */
	List<KnowledgeObject> getAllKnowledgeObjects(String type);

	/**
	 * Commits the calling thread's changes; false if the commit failed.
	 */
	boolean commit();

	/**
	 * Discards the calling thread's changes; false if a participant failed to roll back.
	 */
	boolean rollback();

	/**
	 * Begins a transaction for the calling thread.
	 */
	Transaction beginTransaction();
}
