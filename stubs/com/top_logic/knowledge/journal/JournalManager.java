/*
 * Stand-in for the host platform's class of this name: the journal of changes.
 */
package com.top_logic.knowledge.journal;

import java.util.ArrayList;
import java.util.List;

import com.top_logic.basic.Logger;
import com.top_logic.basic.module.BasicRuntimeModule;

/**
 * Collects journal entries and writes them to the log on {@link #flush()}.
 */
public class JournalManager {

	private final List<String> _pending = new ArrayList<>();

	/**
	 * The instance of the active {@link Module}.
	 */
	public static JournalManager getInstance() {
		return Module.INSTANCE.getImplementationInstance();
	}

	/**
	 * Adds a pending journal entry.
	 */
	public synchronized void journal(String entry) {
		_pending.add(entry);
	}

	/**
	 * Writes the pending entries through {@link Logger#info(String, Object)} and forgets them.
	 */
	public synchronized void flush() {
		for (String entry : _pending) {
			Logger.info("Journal: " + entry, this);
		}
		_pending.clear();
	}

	/**
	 * Module managing the {@link JournalManager} instance.
	 */
	public static final class Module extends BasicRuntimeModule<JournalManager> {

		/**
		 * The single instance of this module.
		 */
		public static final Module INSTANCE = new Module();

		private Module() {
			super();
		}

		@Override
		protected JournalManager newImplementationInstance() {
			return new JournalManager();
		}
	}
}
