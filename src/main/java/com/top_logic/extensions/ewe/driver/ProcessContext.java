package com.top_logic.extensions.ewe.driver;

import com.top_logic.basic.TLID;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.knowledge.objects.KnowledgeObject;
import com.top_logic.knowledge.service.KnowledgeBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the workflow processes the calling thread sees in the knowledge base.
 */
public class ProcessContext {

	/**
	 * The process of the workflow instance with the given id, <code>null</code> if there is none.
	 */
	public WorkflowProcess getWorkflowProcess(TLID anInstanceId) {
		KnowledgeObject theInstance = kb().getKnowledgeObject(WorkflowInstance.OBJECT_TYPE, anInstanceId);
		return theInstance == null ? null : new WorkflowProcess(theInstance);
	}

	/**
	 * All processes, in the order of their creation.
	 */
	public List<WorkflowProcess> getWorkflowProcesses() {
		List<WorkflowProcess> theProcesses = new ArrayList<>();
		for (KnowledgeObject theInstance : kb().getAllKnowledgeObjects(WorkflowInstance.OBJECT_TYPE)) {
			theProcesses.add(new WorkflowProcess(theInstance));
		}
		return theProcesses;
	}

	private static KnowledgeBase kb() {
		return EWEConfiguration.getInstance().getKnowledgeBase();
	}
}
