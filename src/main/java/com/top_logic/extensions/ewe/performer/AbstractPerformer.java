package com.top_logic.extensions.ewe.performer;

import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.model.event.StateChangeEvent;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;

/**
 * Base of performers that start no subprocesses, so they leave the events of subprocesses
 * unhandled.
 */
public abstract class AbstractPerformer implements Performer {

	@Override
	public boolean handleStateChangeEvent(WorkflowInstance aReceiver, StateChangeEvent anEvent,
			WorkflowProcessActivity aStarterActivity) {
		return false;
	}
}
