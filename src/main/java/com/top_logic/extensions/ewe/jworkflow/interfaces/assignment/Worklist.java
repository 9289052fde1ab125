package com.top_logic.extensions.ewe.jworkflow.interfaces.assignment;

import java.util.List;

/**
 * The entries offered for work that a query found.
 */
public class Worklist {

	private final List<WorklistEntry> _entries;

	/**
	 * Creates a worklist of the given entries.
	 */
	public Worklist(List<WorklistEntry> someEntries) {
		_entries = someEntries;
	}

	/**
	 * The entries left in this list.
	 */
	public List<WorklistEntry> getWorklistEntries() {
		return _entries;
	}

	/**
	 * Takes the first entry out of this list.
	 */
	public WorklistEntry pop() {
		return _entries.remove(0);
	}

	/**
	 * Whether no entry is left.
	 */
	public boolean isEmpty() {
		return _entries.isEmpty();
	}
}
