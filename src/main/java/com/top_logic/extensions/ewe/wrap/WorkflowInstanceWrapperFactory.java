package com.top_logic.extensions.ewe.wrap;

import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.exception.EWEException;
import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.knowledge.objects.KnowledgeObject;

import java.util.List;

/**
 * Creates {@link WorkflowInstance}s in the knowledge base.
 */
public class WorkflowInstanceWrapperFactory {

	private static final WorkflowInstanceWrapperFactory INSTANCE = new WorkflowInstanceWrapperFactory();

	/**
	 * The single instance.
	 */
	public static WorkflowInstanceWrapperFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates an instance, with a process not yet started, of the running version of the given
	 * workflow.
	 * 
	 * @throws EWEException
	 *         If no version of the workflow is running.
	 */
	public WorkflowInstance createWorkflowInstance(String aName, String aWorkflowId) throws EWEException {
		EWEWorkflow theWorkflow = EWEDriver.getWorkflowContext().getActiveWorkflow(aWorkflowId);
		if (theWorkflow == null) {
			throw new EWEException("No version of workflow '" + aWorkflowId + "' is running.");
		}
		KnowledgeObject theHandle =
			EWEConfiguration.getInstance().getKnowledgeBase().createKnowledgeObject(WorkflowInstance.OBJECT_TYPE);
		theHandle.setAttributeValue(WorkflowInstance.NAME, aName);
		theHandle.setAttributeValue(WorkflowInstance.WORKFLOW, theWorkflow.getWorkflow().tHandle().getObjectName());
		theHandle.setAttributeValue(WorkflowInstance.STATE, WorkflowProcess.STATE_RUNNING);
		theHandle.setAttributeValue(WorkflowInstance.ACTIVITIES, List.of());
		theHandle.setAttributeValue(WorkflowInstance.AGENDA, List.of());
		return new WorkflowInstance(theHandle);
	}
}
