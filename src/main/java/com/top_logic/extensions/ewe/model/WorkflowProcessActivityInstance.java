package com.top_logic.extensions.ewe.model;

import com.top_logic.knowledge.objects.KnowledgeObject;
import com.top_logic.knowledge.wrap.AbstractWrapper;

import java.util.Date;

/**
 * One run of an activity of a process: when it started, who locked it when, and when it ended.
 */
public class WorkflowProcessActivityInstance extends AbstractWrapper {

	/** Type of the knowledge objects of activity instances. */
	public static final String OBJECT_TYPE = "WorkflowProcessActivityInstance";

	static final String START_DATE = "startDate";

	static final String LOCK_DATE = "lockDate";

	static final String END_DATE = "endDate";

	static final String LOCK_ID = "lockId";

	/**
	 * Wraps the given knowledge object.
	 */
	public WorkflowProcessActivityInstance(KnowledgeObject aHandle) {
		super(aHandle);
	}

	/**
	 * When this run started.
	 */
	public Date getStartDate() {
		return (Date) getValue(START_DATE);
	}

	/**
	 * When this run was locked, <code>null</code> if it is not.
	 */
	public Date getLockDate() {
		return (Date) getValue(LOCK_DATE);
	}

	/**
	 * When this run ended, <code>null</code> if it has not.
	 */
	public Date getEndDate() {
		return (Date) getValue(END_DATE);
	}

	/**
	 * The name of the user this run is assigned to, <code>null</code> if it is not assigned.
	 */
	public String getLockId() {
		return (String) getValue(LOCK_ID);
	}

	void setLock(String aLockId, Date aLockDate) {
		setValue(LOCK_ID, aLockId);
		setValue(LOCK_DATE, aLockDate);
	}
}
