package com.top_logic.extensions.ewe.engine.simple;

import com.top_logic.extensions.ewe.engine.ObjectContext;
import com.top_logic.extensions.ewe.model.Activity;
import com.top_logic.extensions.ewe.model.Transition;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.w3c.dom.Document;

/**
 * The engine of workflows with the rules type {@link #RULES_TYPE}: says which activities of a
 * process may follow which, by the transitions of its workflow and their conditions, evaluated
 * against the values of the process's workflow instance.
 */
public class SimpleEngine {

	/** The rules type of the workflows this engine runs. */
	public static final String RULES_TYPE = "simple";

	/** Prefix of the condition operands that name a value of the workflow instance. */
	private static final String OPERAND_PREFIX = "instance:";

	private final WorkflowProcess _process;

	/**
	 * Creates the engine of the given process.
	 */
	public SimpleEngine(WorkflowProcess aProcess) {
		_process = aProcess;
	}

	/**
	 * Whether the given workflow definition is one for this engine.
	 */
	public static boolean canHandle(Document aDefinition) {
		return RULES_TYPE.equals(aDefinition.getDocumentElement().getAttribute("rules"));
	}

	/**
	 * The targets of the default transitions of the given activity.
	 */
	public Collection<String> getDefaultActivities(String anActivityId) {
		return targets(anActivityId, theTransition -> !theTransition.isFatal() && theTransition.isDefault());
	}

	/**
	 * The targets of the fatal transitions of the given activity.
	 */
	public Collection<String> getFatalActivities(String anActivityId) {
		return targets(anActivityId, Transition::isFatal);
	}

	/**
	 * The activities that may start without a predecessor: the first activity of the workflow
	 * while the agenda of the process is empty, none after that.
	 */
	public Collection<String> getRunnableActivities() {
		if (!_process.getAgenda().isEmpty()) {
			return List.of();
		}
		return List.of(_process.getModel().getActivities().keySet().iterator().next());
	}

	/**
	 * The activities that may follow the given one now. After an AND split, the targets of all
	 * transitions whose condition holds; after an XOR split, the target of the first non-default
	 * transition whose condition holds, else those of the default ones whose condition holds.
	 */
	public Collection<String> getRunnableActivities(String anActivityId) {
		WorkflowInstance theInstance = _process.getWorkflowInstance();
		ObjectContext theValues = theName -> theName.startsWith(OPERAND_PREFIX)
			? theInstance.getValue(theName.substring(OPERAND_PREFIX.length())) : null;
		Predicate<Transition> theHolds = theTransition -> !theTransition.isFatal()
			&& (theTransition.getCondition() == null || theTransition.getCondition().isFullfilled(theValues));
		Activity theActivity = _process.getModel().getActivities().get(anActivityId);
		if (!Activity.KIND_AND.equals(theActivity.getSplit())) {
			for (Transition theTransition : transitions(anActivityId)) {
				if (!theTransition.isDefault() && theHolds.test(theTransition)) {
					return List.of(theTransition.getTo());
				}
			}
		}
		return targets(anActivityId, theHolds);
	}

	/**
	 * The sources of the transitions that are not fatal and lead to the given activity.
	 */
	public Collection<String> getPredecessors(String anActivityId) {
		List<String> theSources = new ArrayList<>();
		for (Transition theTransition : _process.getModel().getTransitions()) {
			if (!theTransition.isFatal() && theTransition.getTo().equals(anActivityId)) {
				theSources.add(theTransition.getFrom());
			}
		}
		return theSources;
	}

	private List<Transition> transitions(String anActivityId) {
		List<Transition> theTransitions = new ArrayList<>();
		for (Transition theTransition : _process.getModel().getTransitions()) {
			if (theTransition.getFrom().equals(anActivityId)) {
				theTransitions.add(theTransition);
			}
		}
		return theTransitions;
	}

	private Collection<String> targets(String anActivityId, Predicate<Transition> aFilter) {
		List<String> theTargets = new ArrayList<>();
		for (Transition theTransition : transitions(anActivityId)) {
			if (aFilter.test(theTransition)) {
				theTargets.add(theTransition.getTo());
			}
		}
		return theTargets;
	}
}
