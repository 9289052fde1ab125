package com.top_logic.extensions.ewe;

import com.top_logic.basic.TLID;
import com.top_logic.dob.persist.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps named values of objects, by their id, in the {@link DataManager}, with a cache in front.
 */
public class DataobjectPersistency {

	private static final DataobjectPersistency INSTANCE = new DataobjectPersistency();

	private final Map<TLID, Map<String, Object>> _cache = new ConcurrentHashMap<>();

	/**
	 * The single instance.
	 */
	public static DataobjectPersistency getInstance() {
		return INSTANCE;
	}

	/**
	 * The value with the given name of the object with the given id, <code>null</code> if none.
	 */
	public Object getValue(TLID anId, String aName) {
		return values(anId).get(aName);
	}

	/**
	 * All values of the object with the given id, by name.
	 */
	public Map<String, Object> getValues(TLID anId) {
		return new HashMap<>(values(anId));
	}

	/**
	 * The names of the values of the object with the given id.
	 */
	public List<String> getElementNames(TLID anId) {
		return new ArrayList<>(values(anId).keySet());
	}

	/**
	 * Sets the value with the given name of the object with the given id.
	 */
	public void setValue(TLID anId, String aName, Object aValue) {
		Map<String, Object> theValues = getValues(anId);
		theValues.put(aName, aValue);
		store(anId, theValues);
	}

	/**
	 * Sets the given values of the object with the given id; other values stay.
	 */
	public void setValues(TLID anId, Map<String, ?> someValues) {
		Map<String, Object> theValues = getValues(anId);
		theValues.putAll(someValues);
		store(anId, theValues);
	}

	private Map<String, Object> values(TLID anId) {
		return _cache.computeIfAbsent(anId, theId -> {
			Map<String, Object> theStored = DataManager.getInstance().load(theId);
			return theStored == null ? Map.of() : theStored;
		});
	}

	private void store(TLID anId, Map<String, Object> someValues) {
		DataManager.getInstance().store(anId, someValues);
		_cache.put(anId, someValues);
	}
}
