package com.top_logic.extensions.ewe.model;

import com.top_logic.basic.TLID;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.knowledge.objects.KnowledgeObject;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.wrap.AbstractWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * An activity of a process: the state of one activity of its workflow, with its runs.
 */
public class WorkflowProcessActivity extends AbstractWrapper {

	/** Type of the knowledge objects of process activities. */
	public static final String OBJECT_TYPE = "WorkflowProcessActivity";

	/** State of an activity that is to be done. */
	public static final int STATE_OPEN = 0;

	/** State of an activity that is done. */
	public static final int STATE_COMPLETED = 1;

	static final String PROCESS = "process";

	static final String ACTIVITY = "activity";

	static final String STATE = "state";

	static final String COUNT = "count";

	static final String JOIN_SET = "joinSet";

	static final String INSTANCES = "instances";

	/**
	 * Wraps the given knowledge object.
	 */
	public WorkflowProcessActivity(KnowledgeObject aHandle) {
		super(aHandle);
	}

	/**
	 * The process this activity belongs to.
	 */
	public WorkflowProcess getWorkflowProcess() {
		return new WorkflowProcess(kb().getKnowledgeObject(WorkflowInstance.OBJECT_TYPE, (TLID) getValue(PROCESS)));
	}

	/**
	 * The activity of the workflow this is an activity of the process for.
	 */
	public Activity getModel() {
		return getWorkflowProcess().getModel().getActivities().get(getActivityId());
	}

	String getActivityId() {
		return (String) getValue(ACTIVITY);
	}

	/**
	 * How often this activity was opened again after its first run.
	 */
	public Integer getCount() {
		return (Integer) getValue(COUNT);
	}

	/**
	 * {@link #STATE_OPEN} or {@link #STATE_COMPLETED}.
	 */
	public int getState() {
		return (Integer) getValue(STATE);
	}

	/**
	 * Whether this activity is done.
	 */
	public boolean isCompleted() {
		return getState() != STATE_OPEN;
	}

	/**
	 * Marks this activity as done and ends its current run.
	 * 
	 * @return Whether it was open.
	 */
	public boolean setCompleted() {
		if (isCompleted()) {
			return false;
		}
		setValue(STATE, STATE_COMPLETED);
		getCurrentInstance().setValue(WorkflowProcessActivityInstance.END_DATE, new Date());
		return true;
	}

	/**
	 * Assigns the current run to the given user.
	 * 
	 * @return Whether it was done: not in a process that is not running.
	 */
	public boolean setAssigned(String aUser) {
		return lock(aUser, new Date());
	}

	/**
	 * Takes the assignment of the current run back.
	 * 
	 * @return Whether it was done: not in a process that is not running.
	 */
	public boolean setUnassigned() {
		return lock(null, null);
	}

	private boolean lock(String aUser, Date aDate) {
		if (getWorkflowProcess().getState() != WorkflowProcess.STATE_RUNNING) {
			return false;
		}
		getCurrentInstance().setLock(aUser, aDate);
		return true;
	}

	/**
	 * The runs of this activity, the current one last.
	 */
	@SuppressWarnings("unchecked")
	public List<WorkflowProcessActivityInstance> getInstances() {
		List<WorkflowProcessActivityInstance> theInstances = new ArrayList<>();
		for (TLID theId : (List<TLID>) getValue(INSTANCES)) {
			theInstances.add(new WorkflowProcessActivityInstance(
				kb().getKnowledgeObject(WorkflowProcessActivityInstance.OBJECT_TYPE, theId)));
		}
		return theInstances;
	}

	/**
	 * The current run, <code>null</code> if the activity never ran.
	 */
	public WorkflowProcessActivityInstance getCurrentInstance() {
		List<WorkflowProcessActivityInstance> theInstances = getInstances();
		return theInstances.isEmpty() ? null : theInstances.get(theInstances.size() - 1);
	}

	@SuppressWarnings("unchecked")
	Set<String> getJoinSet() {
		return (Set<String>) getValue(JOIN_SET);
	}

	void setJoinSet(Set<String> aJoinSet) {
		setValue(JOIN_SET, Set.copyOf(aJoinSet));
	}

	/**
	 * Opens this activity for a new run; one that ran before has its count raised by the given
	 * increment.
	 */
	@SuppressWarnings("unchecked")
	void open(int anIncrement) {
		List<TLID> theInstances = new ArrayList<>((List<TLID>) getValue(INSTANCES));
		if (!theInstances.isEmpty()) {
			setValue(COUNT, getCount() + anIncrement);
		}
		theInstances.add(ModelFactory.createProcessActivityInstance(new Date(), null, null, null).tHandle().getObjectName());
		setValue(INSTANCES, List.copyOf(theInstances));
		setValue(STATE, STATE_OPEN);
	}

	private static KnowledgeBase kb() {
		return EWEConfiguration.getInstance().getKnowledgeBase();
	}
}
