package com.top_logic.extensions.ewe.engine.simple;

import com.top_logic.extensions.ewe.engine.ObjectContext;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link ObjectContext} that holds its objects in a map.
 */
public class SimpleObjectContext implements ObjectContext {

	private final Map<String, Object> _objects = new HashMap<>();

	/**
	 * Puts the given object under the given name, replacing the one there before.
	 */
	public void putObject(String aName, Object anObject) {
		_objects.put(aName, anObject);
	}

	@Override
	public Object getObject(String aName) {
		return _objects.get(aName);
	}
}
