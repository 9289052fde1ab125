package com.top_logic.extensions.ewe.model;

import com.top_logic.basic.TLID;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.engine.simple.SimpleEngine;
import com.top_logic.extensions.ewe.model.event.StateChangeEvent;
import com.top_logic.extensions.ewe.performer.PerformerContext;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.knowledge.objects.KnowledgeObject;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.wrap.AbstractWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A process of a workflow: its {@link WorkflowInstance} and the state of its activities, read
 * from the knowledge object of the instance on each call.
 */
public class WorkflowProcess extends AbstractWrapper {

	/** State of a process that goes on. */
	public static final int STATE_RUNNING = 0;

	/** State of a process whose agenda holds nothing open any more. */
	public static final int STATE_COMPLETED = 1;

	/** State of a process that waits to be resumed. */
	public static final int STATE_STOPPED = 2;

	/** State of a process that ended with a failed activity. */
	public static final int STATE_FATAL = 3;

	/** State of a process that was aborted. */
	public static final int STATE_ABORTED = 4;

	/**
	 * Creates the process of the given knowledge object of a {@link WorkflowInstance}.
	 */
	public WorkflowProcess(KnowledgeObject anInstance) {
		super(anInstance);
	}

	/**
	 * The id of this process, the string form of {@link #getInstanceId()}.
	 */
	public String getId() {
		return getInstanceId().toString();
	}

	/**
	 * The id of the {@link WorkflowInstance} of this process.
	 */
	public TLID getInstanceId() {
		return tHandle().getObjectName();
	}

	/**
	 * The instance this process works on.
	 */
	public WorkflowInstance getWorkflowInstance() {
		return new WorkflowInstance(tHandle());
	}

	/**
	 * The version of the workflow this process runs.
	 */
	public EWEWorkflow getModel() {
		return getWorkflowInstance().getWorkflow().getModel();
	}

	/**
	 * The engine that says how this process goes on.
	 */
	public SimpleEngine getEngine() {
		return new SimpleEngine(this);
	}

	/**
	 * One of the <code>STATE_</code> constants.
	 */
	public int getState() {
		return (Integer) getValue(WorkflowInstance.STATE);
	}

	/**
	 * All activities of this process.
	 */
	public List<WorkflowProcessActivity> getActivities() {
		return activities(WorkflowInstance.ACTIVITIES);
	}

	/**
	 * The activities that were opened, in the order they were first opened; completed ones stay.
	 */
	public List<WorkflowProcessActivity> getAgenda() {
		return activities(WorkflowInstance.AGENDA);
	}

	@SuppressWarnings("unchecked")
	private List<WorkflowProcessActivity> activities(String anAttribute) {
		List<WorkflowProcessActivity> theActivities = new ArrayList<>();
		for (TLID theId : (List<TLID>) getValue(anAttribute)) {
			theActivities.add(new WorkflowProcessActivity(
				kb().getKnowledgeObject(WorkflowProcessActivity.OBJECT_TYPE, theId)));
		}
		return theActivities;
	}

	/**
	 * The activity of this process for the activity with the given id, <code>null</code> if
	 * there is none yet.
	 */
	public WorkflowProcessActivity getActivity(String anActivityId) {
		for (WorkflowProcessActivity theActivity : getActivities()) {
			if (theActivity.getActivityId().equals(anActivityId)) {
				return theActivity;
			}
		}
		return null;
	}

	/**
	 * Adds the given activity to the activities of this process.
	 */
	public void addActivity(WorkflowProcessActivity anActivity) {
		append(WorkflowInstance.ACTIVITIES, anActivity);
	}

	@SuppressWarnings("unchecked")
	private void append(String anAttribute, WorkflowProcessActivity anActivity) {
		List<TLID> theIds = new ArrayList<>((List<TLID>) getValue(anAttribute));
		TLID theId = anActivity.tHandle().getObjectName();
		if (!theIds.contains(theId)) {
			theIds.add(theId);
			setValue(anAttribute, List.copyOf(theIds));
		}
	}

	/**
	 * Puts the activities that may follow the given one on the agenda; <code>null</code> starts
	 * the process.
	 * 
	 * @param anIncrement
	 *        The amount by which the count of an activity opened again is raised.
	 * @return The number of activities handled, AND-join activities that still wait included.
	 */
	public int addToAgenda(String anActivityId, int anIncrement) {
		SimpleEngine theEngine = getEngine();
		Collection<String> theNext = anActivityId == null ? theEngine.getRunnableActivities()
			: theEngine.getRunnableActivities(anActivityId);
		open(anActivityId, theNext, anIncrement);
		return theNext.size();
	}

	/**
	 * Puts the targets of the fatal transitions of the given activity on the agenda.
	 * 
	 * @return Their number.
	 */
	public int addFatalToAgenda(String anActivityId) {
		Collection<String> theNext = getEngine().getFatalActivities(anActivityId);
		open(anActivityId, theNext, 1);
		return theNext.size();
	}

	private void open(String aFrom, Collection<String> someActivityIds, int anIncrement) {
		for (String theId : someActivityIds) {
			Activity theActivity = getModel().getActivities().get(theId);
			WorkflowProcessActivity theTarget = getActivity(theId);
			if (theTarget == null) {
				theTarget = ModelFactory.createProcessActivity(theActivity, WorkflowProcessActivity.STATE_OPEN, 0,
					Set.of(), List.of(), this);
				addActivity(theTarget);
			}
			if (aFrom != null && Activity.KIND_AND.equals(theActivity.getJoin())) {
				Set<String> theArrived = new HashSet<>(theTarget.getJoinSet());
				theArrived.add(aFrom);
				if (!theArrived.containsAll(getEngine().getPredecessors(theId))) {
					theTarget.setJoinSet(theArrived);
					continue;
				}
				theTarget.setJoinSet(Set.of());
			}
			theTarget.open(anIncrement);
			append(WorkflowInstance.AGENDA, theTarget);
		}
	}

	/**
	 * Whether this process was started and its agenda holds nothing open any more.
	 */
	public boolean isFinished() {
		List<WorkflowProcessActivity> theAgenda = getAgenda();
		return !theAgenda.isEmpty() && theAgenda.stream().allMatch(WorkflowProcessActivity::isCompleted);
	}

	/**
	 * Stops a running process.
	 * 
	 * @return Whether it was running.
	 */
	public boolean stop() {
		return change(STATE_RUNNING, STATE_STOPPED);
	}

	/**
	 * Lets a stopped process go on.
	 * 
	 * @return Whether it was stopped.
	 */
	public boolean resume() {
		return change(STATE_STOPPED, STATE_RUNNING);
	}

	private boolean change(int aFrom, int aTo) {
		if (getState() != aFrom) {
			return false;
		}
		setValue(WorkflowInstance.STATE, aTo);
		return true;
	}

	/**
	 * Whether this process has not ended: it is running or stopped.
	 */
	public boolean isActive() {
		int theState = getState();
		return theState == STATE_RUNNING || theState == STATE_STOPPED;
	}

	/**
	 * Ends a running or stopped process as aborted, after running the abort performer of its
	 * workflow.
	 * 
	 * @return Whether the process was running or stopped.
	 */
	public boolean abort() {
		if (!isActive()) {
			return false;
		}
		ActivityPerformer thePerformer = getModel().getAbortPerformer();
		if (thePerformer != null) {
			EWEConfiguration.getInstance().getPerformer(thePerformer.getId()).perform(null, thePerformer,
				new PerformerContext());
		}
		end(STATE_ABORTED);
		return true;
	}

	/**
	 * Ends this process in the given state; the performer of the activity that started it as a
	 * subprocess is told.
	 */
	public void end(int aState) {
		int theOldState = getState();
		setValue(WorkflowInstance.STATE, aState);
		WorkflowProcessActivity theStarter = getWorkflowInstance().getStarter();
		if (theStarter != null) {
			EWEConfiguration.getInstance().getPerformer(theStarter.getModel().getPerformer().getId())
				.handleStateChangeEvent(theStarter.getWorkflowProcess().getWorkflowInstance(),
					new StateChangeEvent(getWorkflowInstance(), theOldState, aState), theStarter);
		}
	}

	private static KnowledgeBase kb() {
		return EWEConfiguration.getInstance().getKnowledgeBase();
	}
}
