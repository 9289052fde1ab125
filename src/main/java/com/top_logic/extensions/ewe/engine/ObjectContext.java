package com.top_logic.extensions.ewe.engine;

/**
 * Source of the named objects that the operands of a condition refer to.
 */
public interface ObjectContext {

	/**
	 * The object with the given name, <code>null</code> if there is none.
	 */
	Object getObject(String aName);
}
