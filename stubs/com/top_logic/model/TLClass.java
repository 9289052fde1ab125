/*
 * Stand-in for the host platform's class of this name: a type of the application model.
 */
package com.top_logic.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A named type with named parts, each of a type given by name.
 */
public class TLClass {

	private final String _name;

	private final Map<String, String> _partTypes;

	/**
	 * Creates a {@link TLClass}.
	 *
	 * @param name
	 *        The type's name.
	 * @param partTypes
	 *        Part name to type name; a copy is kept.
	 */
	public TLClass(String name, Map<String, String> partTypes) {
		_name = name;
		_partTypes = new HashMap<>(partTypes);
	}

	/**
	 * The name of this type.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * The type name of the part with the given name, <code>null</code> if there is no such part.
	 */
	public String getPart(String name) {
		return _partTypes.get(name);
	}
}
