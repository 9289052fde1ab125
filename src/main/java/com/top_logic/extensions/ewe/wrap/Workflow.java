package com.top_logic.extensions.ewe.wrap;

import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.knowledge.objects.KnowledgeObject;
import com.top_logic.knowledge.wrap.AbstractWrapper;

/**
 * A version of a workflow as kept in the knowledge base: its rules type, its state and its
 * definition.
 */
public class Workflow extends AbstractWrapper {

	/** Type of the knowledge objects of workflows. */
	public static final String OBJECT_TYPE = "Workflow";

	/** Attribute of the rules type, the kind of engine that runs the workflow. */
	public static final String RULES_TYPE = "rulesType";

	/** Attribute of the state. */
	public static final String STATE = "state";

	/** Attribute of the {@link EWEWorkflow} read from the definition. */
	public static final String MODEL = "model";

	/** State of the version that new processes of the workflow use. */
	public static final int STATE_RUNNING = 2;

	/** State of every other version. */
	public static final int STATE_NOT_RUNNING = 1;

	/**
	 * Wraps the given knowledge object.
	 */
	public Workflow(KnowledgeObject aHandle) {
		super(aHandle);
	}

	/**
	 * The rules type, the kind of engine that runs this workflow.
	 */
	public String getRulesType() {
		return (String) getValue(RULES_TYPE);
	}

	/**
	 * {@link #STATE_RUNNING} or {@link #STATE_NOT_RUNNING}.
	 */
	public int getState() {
		return (Integer) getValue(STATE);
	}

	/**
	 * Sets the state.
	 */
	public void setState(int aState) {
		setValue(STATE, aState);
	}

	/**
	 * The definition of this version.
	 */
	public EWEWorkflow getModel() {
		return (EWEWorkflow) getValue(MODEL);
	}
}
