/*
 * Stand-in for the host platform's class of this name: the store of data objects.
 */
package com.top_logic.dob.persist;

import java.util.HashMap;
import java.util.Map;

import com.top_logic.basic.TLID;
import com.top_logic.basic.module.BasicRuntimeModule;
import com.top_logic.knowledge.journal.JournalManager;

/**
 * Keeps the values of data objects by their id, in memory.
 */
public class DataManager {

	private final Map<TLID, Map<String, Object>> _objects = new HashMap<>();

	/**
	 * The instance of the active {@link Module}.
	 */
	public static DataManager getInstance() {
		return Module.INSTANCE.getImplementationInstance();
	}

	/**
	 * Stores a copy of the given values under the given id and journals it.
	 */
	public synchronized void store(TLID id, Map<String, Object> values) {
		_objects.put(id, new HashMap<>(values));
		JournalManager.getInstance().journal("stored " + id);
	}

	/**
	 * A copy of the values stored under the given id, <code>null</code> if none are stored.
	 */
	public synchronized Map<String, Object> load(TLID id) {
		Map<String, Object> values = _objects.get(id);
		return values == null ? null : new HashMap<>(values);
	}

	/**
	 * Module managing the {@link DataManager} instance.
	 */
	public static final class Module extends BasicRuntimeModule<DataManager> {

		/**
		 * The single instance of this module.
		 */
		public static final Module INSTANCE = new Module();

		private Module() {
			super();
		}

		@Override
		protected DataManager newImplementationInstance() {
			return new DataManager();
		}
	}
}
