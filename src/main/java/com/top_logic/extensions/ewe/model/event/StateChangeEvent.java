package com.top_logic.extensions.ewe.model.event;

import com.top_logic.extensions.ewe.wrap.WorkflowInstance;

import java.util.EventObject;

/**
 * Tells that the process of a {@link WorkflowInstance}, its source, changed its state.
 */
public class StateChangeEvent extends EventObject {

	private final int _oldState;

	private final int _newState;

	/**
	 * Creates the event for the given instance going from the old to the new state.
	 */
	public StateChangeEvent(WorkflowInstance aSource, int anOldState, int aNewState) {
		super(aSource);
		_oldState = anOldState;
		_newState = aNewState;
	}

	/**
	 * The state of the process before the change.
	 */
	public int getOldState() {
		return _oldState;
	}

	/**
	 * The state of the process after the change.
	 */
	public int getNewState() {
		return _newState;
	}
}
