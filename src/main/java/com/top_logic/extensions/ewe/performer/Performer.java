package com.top_logic.extensions.ewe.performer;

import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.ActivityPerformer;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.model.event.StateChangeEvent;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;

/**
 * Does the work of an activity; the configuration maps the performer ids of the definitions to
 * implementations, which need a public constructor without arguments.
 */
public interface Performer {

	/** Result: the activity failed; its fatal transitions are taken. */
	int RESULT_FATAL = 0;

	/** Result: the activity is done; the process goes on. */
	int RESULT_DONE = 1;

	/** Result: the activity is not yet done and stays open. */
	int RESULT_NOT_YET = 3;

	/**
	 * Does the work of the activity of the given entry.
	 * 
	 * @return One of the <code>RESULT_</code> constants.
	 */
	int perform(WorklistEntry anEntry, ActivityPerformer aPerformer, PerformerContext aContext);

	/**
	 * Called when a subprocess started by the given activity changed its state.
	 * 
	 * @param aReceiver
	 *        The instance of the process the starter activity belongs to.
	 * @return Whether the event was handled.
	 */
	boolean handleStateChangeEvent(WorkflowInstance aReceiver, StateChangeEvent anEvent,
			WorkflowProcessActivity aStarterActivity);
}
