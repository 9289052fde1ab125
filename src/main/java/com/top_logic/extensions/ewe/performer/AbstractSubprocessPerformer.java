package com.top_logic.extensions.ewe.performer;

import com.top_logic.extensions.ewe.WorkflowServices;
import com.top_logic.extensions.ewe.exception.EWEException;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;

import java.util.Map;

/**
 * Base of performers that start subprocesses of the workflow their activity names; the
 * performer gets the state changes of the subprocesses by
 * {@link #handleStateChangeEvent(WorkflowInstance, com.top_logic.extensions.ewe.model.event.StateChangeEvent, WorkflowProcessActivity)}.
 */
public abstract class AbstractSubprocessPerformer extends AbstractPerformer {

	/**
	 * Starts a process of the running version of the workflow that the activity of the given
	 * entry names, as its subprocess.
	 * 
	 * @throws EWEException
	 *         If no version of that workflow is running.
	 */
	protected WorkflowInstance startSubprocess(WorklistEntry anEntry, PerformerContext aContext) throws EWEException {
		WorkflowProcessActivity theStarter = anEntry.getWorkflowProcessActivity();
		String theWorkflowId = theStarter.getModel().getSubprocess();
		WorkflowInstance theSubprocess = WorkflowServices.createWorkflowInstance(theWorkflowId,
			anEntry.getWorkflowInstance().getName() + "/" + theWorkflowId, null, Map.of(), true);
		theSubprocess.setStarter(theStarter);
		return theSubprocess;
	}
}
