/*
 * Stand-in for the host platform's interface of this name: an object backed by a knowledge object.
 */
package com.top_logic.knowledge.wrap;

import com.top_logic.knowledge.objects.KnowledgeObject;

/**
 * An object with named values backed by a {@link KnowledgeObject}.
 */
public interface Wrapper {

	/**
	 * The knowledge object behind this wrapper.
	 */
	KnowledgeObject tHandle();

	/**
	 * The value with the given name.
	 */
	Object getValue(String name);

	/**
	 * Sets the value with the given name.
	 */
	void setValue(String name, Object value);
}
