/*
 * Stand-in for the host platform's class of this name: base class of wrappers.
 */
package com.top_logic.knowledge.wrap;

import com.top_logic.knowledge.objects.KnowledgeObject;

/**
 * Base class of {@link Wrapper}s whose values are the attributes of their knowledge object.
 */
public abstract class AbstractWrapper implements Wrapper {

	private final KnowledgeObject _handle;

	/**
	 * Creates a wrapper of the given knowledge object.
	 */
	protected AbstractWrapper(KnowledgeObject handle) {
		if (handle == null) {
			throw new IllegalArgumentException("Handle must not be null.");
		}
		_handle = handle;
	}

	@Override
	public KnowledgeObject tHandle() {
		return _handle;
	}

	@Override
	public Object getValue(String name) {
		return _handle.getAttributeValue(name);
	}

	@Override
	public void setValue(String name, Object value) {
		_handle.setAttributeValue(name, value);
	}

	/**
	 * Wrappers are equal when they are of the same class and wrap the same object.
	 */
	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && ((AbstractWrapper) other)._handle.equals(_handle);
	}

	/**
	 * Hash code of the handle.
	 */
	@Override
	public int hashCode() {
		return _handle.hashCode();
	}

	/**
	 * Description with the class name and the id.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + _handle.getObjectName() + ")";
	}
}
