package com.top_logic.extensions.ewe.wrap;

import com.top_logic.basic.TLID;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.knowledge.objects.KnowledgeObject;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.wrap.AbstractWrapper;
import com.top_logic.model.TLClass;

/**
 * The instance of a workflow that a process works on: its values, named by the workflow's
 * attributes, and (under names starting with <code>_</code>) the state of its process.
 */
public class WorkflowInstance extends AbstractWrapper {

	/** Type of the knowledge objects of workflow instances. */
	public static final String OBJECT_TYPE = "WorkflowInstance";

	/** Attribute of the name. */
	public static final String NAME = "_name";

	/** Attribute of the {@link TLID} of the {@link Workflow}. */
	public static final String WORKFLOW = "_workflow";

	/** Attribute of the state of the process. */
	public static final String STATE = "_state";

	/** Attribute of the {@link TLID}s of the activities of the process. */
	public static final String ACTIVITIES = "_activities";

	/** Attribute of the {@link TLID}s of the activities on the agenda of the process. */
	public static final String AGENDA = "_agenda";

	/** Attribute of the {@link TLID} of the activity that started this instance as a subprocess. */
	public static final String STARTER = "_starter";

	/** Attribute of the object the process is attached to. */
	public static final String ATTACHED = "_attached";

	/**
	 * Wraps the given knowledge object.
	 */
	public WorkflowInstance(KnowledgeObject aHandle) {
		super(aHandle);
	}

	/**
	 * The name of this instance.
	 */
	public String getName() {
		return (String) getValue(NAME);
	}

	/**
	 * The version of the workflow this instance belongs to.
	 */
	public Workflow getWorkflow() {
		return new Workflow(kb().getKnowledgeObject(Workflow.OBJECT_TYPE, (TLID) getValue(WORKFLOW)));
	}

	/**
	 * The type of this instance, given by the attributes of its workflow.
	 */
	public TLClass tType() {
		return getWorkflow().getModel().getInstanceType();
	}

	/**
	 * The activity that started this instance as a subprocess, <code>null</code> if none did.
	 */
	public WorkflowProcessActivity getStarter() {
		TLID theStarter = (TLID) getValue(STARTER);
		return theStarter == null ? null
			: new WorkflowProcessActivity(kb().getKnowledgeObject(WorkflowProcessActivity.OBJECT_TYPE, theStarter));
	}

	/**
	 * Makes this instance a subprocess started by the given activity.
	 */
	public void setStarter(WorkflowProcessActivity aStarter) {
		setValue(STARTER, aStarter.tHandle().getObjectName());
	}

	/**
	 * Whether a subprocess started by the given activity is still running or stopped.
	 */
	public boolean hasRunningSubprocesses(WorkflowProcessActivity aStarter) {
		TLID theStarter = aStarter.tHandle().getObjectName();
		for (KnowledgeObject theInstance : kb().getAllKnowledgeObjects(OBJECT_TYPE)) {
			if (theStarter.equals(theInstance.getAttributeValue(STARTER)) && new WorkflowProcess(theInstance).isActive()) {
				return true;
			}
		}
		return false;
	}

	private static KnowledgeBase kb() {
		return EWEConfiguration.getInstance().getKnowledgeBase();
	}
}
