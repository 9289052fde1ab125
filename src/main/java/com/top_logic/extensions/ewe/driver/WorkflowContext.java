package com.top_logic.extensions.ewe.driver;

import com.top_logic.basic.xml.DOMUtil;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.engine.simple.SimpleEngine;
import com.top_logic.extensions.ewe.exception.EWEException;
import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.extensions.ewe.wrap.Workflow;
import com.top_logic.knowledge.objects.KnowledgeObject;
import com.top_logic.knowledge.service.KnowledgeBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Loads workflow definitions into the knowledge base and finds their versions there.
 */
public class WorkflowContext {

	/**
	 * Reads the definition in the given file and keeps it in the knowledge base as a version that
	 * is not running.
	 * 
	 * @throws EWEException
	 *         If the file cannot be read or is no definition for the simple engine.
	 */
	public EWEWorkflow createWorkflowFromModelerModel(File aFile) throws EWEException {
		Document theDefinition;
		try {
			theDefinition = DOMUtil.newDocumentBuilder().parse(aFile);
		} catch (IOException | SAXException ex) {
			throw new EWEException("Cannot read workflow definition " + aFile, ex);
		}
		if (!SimpleEngine.canHandle(theDefinition)) {
			throw new EWEException("No engine handles the workflow definition " + aFile);
		}
		KnowledgeObject theHandle = kb().createKnowledgeObject(Workflow.OBJECT_TYPE);
		theHandle.setAttributeValue(Workflow.RULES_TYPE, SimpleEngine.RULES_TYPE);
		theHandle.setAttributeValue(Workflow.STATE, Workflow.STATE_NOT_RUNNING);
		EWEWorkflow theWorkflow = new EWEWorkflow(theDefinition.getDocumentElement(), new Workflow(theHandle));
		theHandle.setAttributeValue(Workflow.MODEL, theWorkflow);
		return theWorkflow;
	}

	/**
	 * Makes the given version of the workflow the running one, and every other version not
	 * running.
	 */
	public void setCurrentWorkflowVersion(String aWorkflowId, String aVersion) {
		for (EWEWorkflow theWorkflow : getVersions(aWorkflowId)) {
			theWorkflow.setState(theWorkflow.getVersion().equals(aVersion) ? Workflow.STATE_RUNNING
				: Workflow.STATE_NOT_RUNNING);
		}
	}

	/**
	 * The given version of the workflow, <code>null</code> if it was not loaded.
	 */
	public EWEWorkflow getWorkflow(String aWorkflowId, String aVersion) {
		for (EWEWorkflow theWorkflow : getVersions(aWorkflowId)) {
			if (theWorkflow.getVersion().equals(aVersion)) {
				return theWorkflow;
			}
		}
		return null;
	}

	/**
	 * The running version of the workflow, <code>null</code> if none is running.
	 */
	public EWEWorkflow getActiveWorkflow(String aWorkflowId) {
		for (EWEWorkflow theWorkflow : getVersions(aWorkflowId)) {
			if (theWorkflow.getState() == Workflow.STATE_RUNNING) {
				return theWorkflow;
			}
		}
		return null;
	}

	/**
	 * The version string of the running version of the workflow, <code>null</code> if none is
	 * running.
	 */
	public String getRunningWorkflowVersion(String aWorkflowId) {
		EWEWorkflow theWorkflow = getActiveWorkflow(aWorkflowId);
		return theWorkflow == null ? null : theWorkflow.getVersion();
	}

	private static List<EWEWorkflow> getVersions(String aWorkflowId) {
		List<EWEWorkflow> theVersions = new ArrayList<>();
		for (KnowledgeObject theHandle : kb().getAllKnowledgeObjects(Workflow.OBJECT_TYPE)) {
			EWEWorkflow theWorkflow = new Workflow(theHandle).getModel();
			if (theWorkflow.getId().equals(aWorkflowId)) {
				theVersions.add(theWorkflow);
			}
		}
		return theVersions;
	}

	private static KnowledgeBase kb() {
		return EWEConfiguration.getInstance().getKnowledgeBase();
	}
}
