package com.top_logic.extensions.ewe;

import com.top_logic.extensions.ewe.exception.EWEException;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.persistency.PersistencyManager;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.extensions.ewe.wrap.WorkflowInstanceWrapperFactory;

import java.util.Map;

/**
 * Services for applications that use workflows.
 */
public class WorkflowServices {

	/**
	 * Makes the given version of the workflow the running one.
	 */
	public static void setCurrentWorkflowVersion(String aWorkflowId, String aVersion) {
		EWEDriver.getWorkflowContext().setCurrentWorkflowVersion(aWorkflowId, aVersion);
	}

	/**
	 * Creates an instance of the running version of the given workflow.
	 * 
	 * @param anAttached
	 *        The object the process is attached to.
	 * @param someValues
	 *        The initial values of the instance.
	 * @param aStart
	 *        Whether the process is started.
	 * @throws EWEException
	 *         If no version of the workflow is running.
	 */
	public static WorkflowInstance createWorkflowInstance(String aWorkflowId, String aName, Object anAttached,
			Map<String, ?> someValues, boolean aStart) throws EWEException {
		WorkflowInstance theInstance =
			WorkflowInstanceWrapperFactory.getInstance().createWorkflowInstance(aName, aWorkflowId);
		theInstance.setValue(WorkflowInstance.ATTACHED, anAttached);
		someValues.forEach(theInstance::setValue);
		if (aStart) {
			WorkflowProcess theProcess = new WorkflowProcess(theInstance.tHandle());
			theProcess.addToAgenda(null, 1);
			PersistencyManager.storeProcess(theProcess);
		}
		return theInstance;
	}
}
