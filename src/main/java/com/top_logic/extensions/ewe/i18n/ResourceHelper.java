package com.top_logic.extensions.ewe.i18n;

import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.extensions.ewe.model.WorkflowProcess;

/**
 * Names and descriptions of the elements of a workflow, as its definition gives them.
 */
public class ResourceHelper {

	/**
	 * The name of the given element of the workflow, the workflow's own for <code>null</code>.
	 */
	public static String getNameFor(EWEWorkflow aWorkflow, I18nAware anElement) {
		return (anElement == null ? aWorkflow : anElement).getName();
	}

	/**
	 * The description of the given element of the workflow, the workflow's own for
	 * <code>null</code>.
	 */
	public static String getDescriptionFor(EWEWorkflow aWorkflow, I18nAware anElement) {
		return (anElement == null ? aWorkflow : anElement).getDescription();
	}

	/**
	 * The name of the actor with the given id in the workflow of the given process.
	 */
	public static String getActorName(WorkflowProcess aProcess, String anActorId) {
		return aProcess.getModel().getActors().get(anActorId).getName();
	}
}
