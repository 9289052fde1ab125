/*
 * Stand-in for the host platform's class of this name: a persistent object of the knowledge base.
 */
package com.top_logic.knowledge.objects;

import com.top_logic.basic.TLID;
import com.top_logic.knowledge.service.InMemoryKnowledgeBase;

/**
 * Handle of an object in the knowledge base; reads and writes go to the knowledge base in the
 * calling thread's context, nothing is cached here.
 */
public final class KnowledgeObject {

	private final InMemoryKnowledgeBase _kb;

	private final TLID _id;

	/**
	 * Creates a handle; only {@link InMemoryKnowledgeBase} creates handles.
	 */
	public KnowledgeObject(InMemoryKnowledgeBase kb, TLID id) {
		_kb = kb;
		_id = id;
	}

	/**
	 * The id of this object.
	 */
	public TLID getObjectName() {
		return _id;
	}

	/**
	 * The value of the given attribute as seen by the calling thread; null if none.
	 */
	public Object getAttributeValue(String name) {
		return _kb.getAttributeValue(_id, name);
	}

	/**
	 * Sets the given attribute in the calling thread's context; the value is kept as given.
	 */
	public void setAttributeValue(String name, Object value) {
		_kb.setAttributeValue(_id, name, value);
	}

	/**
	 * Deletes this object in the calling thread's context.
	 */
	public void delete() {
		_kb.deleteObject(_id);
	}

	/**
	 * Handles are equal when their ids are equal.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof KnowledgeObject && ((KnowledgeObject) other)._id.equals(_id);
	}

	/**
	 * Hash code of the id.
	 */
	@Override
	public int hashCode() {
		return _id.hashCode();
	}

	/**
	 * Description with the id.
	 */
	@Override
	public String toString() {
		return "KnowledgeObject(" + _id + ")";
	}
}
