package com.top_logic.extensions.ewe.jworkflow.interfaces.assignment;

import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivityInstance;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;

/**
 * An open activity of a process offered for work; its state is read anew on each call.
 */
public class WorklistEntry {

	/** State of an entry whose activity is not assigned to anybody. */
	public static final int STATE_OFFERED = 0;

	/** State of an entry whose activity is assigned to a user. */
	public static final int STATE_ASSIGNED = 1;

	/** State of an entry whose activity is completed. */
	public static final int STATE_CLOSED = 2;

	private final WorkflowProcessActivity _activity;

	/**
	 * Creates the entry of the given activity.
	 */
	public WorklistEntry(WorkflowProcessActivity anActivity) {
		_activity = anActivity;
	}

	/**
	 * The activity to work on.
	 */
	public WorkflowProcessActivity getWorkflowProcessActivity() {
		return _activity;
	}

	/**
	 * The current run of the activity.
	 */
	public WorkflowProcessActivityInstance getWorkflowProcessActivityInstance() {
		return _activity.getCurrentInstance();
	}

	/**
	 * The process of the activity.
	 */
	public WorkflowProcess getWorkflowProcess() {
		return _activity.getWorkflowProcess();
	}

	/**
	 * The workflow instance of the process of the activity.
	 */
	public WorkflowInstance getWorkflowInstance() {
		return getWorkflowProcess().getWorkflowInstance();
	}

	/**
	 * {@link #STATE_OFFERED}, {@link #STATE_ASSIGNED} or {@link #STATE_CLOSED}.
	 */
	public int getState() {
		if (_activity.isCompleted()) {
			return STATE_CLOSED;
		}
		return getWorkflowProcessActivityInstance().getLockId() == null ? STATE_OFFERED : STATE_ASSIGNED;
	}

	@Override
	public String toString() {
		return "WorklistEntry(" + _activity + ")";
	}
}
