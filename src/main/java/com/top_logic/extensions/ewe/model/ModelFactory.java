package com.top_logic.extensions.ewe.model;

import com.top_logic.basic.TLID;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.knowledge.objects.KnowledgeObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Creates the activities of processes and their runs in the knowledge base.
 */
public class ModelFactory {

	/**
	 * Creates a run of an activity, not yet part of an activity.
	 */
	public static WorkflowProcessActivityInstance createProcessActivityInstance(Date aStartDate, Date aLockDate,
			Date anEndDate, String aLockId) {
		KnowledgeObject theHandle = create(WorkflowProcessActivityInstance.OBJECT_TYPE);
		theHandle.setAttributeValue(WorkflowProcessActivityInstance.START_DATE, aStartDate);
		theHandle.setAttributeValue(WorkflowProcessActivityInstance.LOCK_DATE, aLockDate);
		theHandle.setAttributeValue(WorkflowProcessActivityInstance.END_DATE, anEndDate);
		theHandle.setAttributeValue(WorkflowProcessActivityInstance.LOCK_ID, aLockId);
		return new WorkflowProcessActivityInstance(theHandle);
	}

	/**
	 * Creates the activity of the given process for the given activity of its workflow, not yet
	 * in the list of the process's activities (see {@link WorkflowProcess#addActivity}).
	 * 
	 * @param aState
	 *        {@link WorkflowProcessActivity#STATE_OPEN} or
	 *        {@link WorkflowProcessActivity#STATE_COMPLETED}.
	 * @param aCount
	 *        How often the activity ran before.
	 * @param aJoinSet
	 *        The ids of the predecessors that have arrived at an AND-join activity.
	 * @param someInstances
	 *        The runs of the activity, the current one last.
	 */
	public static WorkflowProcessActivity createProcessActivity(Activity anActivity, int aState, int aCount,
			Set<String> aJoinSet, List<WorkflowProcessActivityInstance> someInstances, WorkflowProcess aProcess) {
		List<TLID> theInstances = new ArrayList<>();
		for (WorkflowProcessActivityInstance theInstance : someInstances) {
			theInstances.add(theInstance.tHandle().getObjectName());
		}
		KnowledgeObject theHandle = create(WorkflowProcessActivity.OBJECT_TYPE);
		theHandle.setAttributeValue(WorkflowProcessActivity.PROCESS, aProcess.getInstanceId());
		theHandle.setAttributeValue(WorkflowProcessActivity.ACTIVITY, anActivity.getId());
		theHandle.setAttributeValue(WorkflowProcessActivity.STATE, aState);
		theHandle.setAttributeValue(WorkflowProcessActivity.COUNT, aCount);
		theHandle.setAttributeValue(WorkflowProcessActivity.JOIN_SET, Set.copyOf(aJoinSet));
		theHandle.setAttributeValue(WorkflowProcessActivity.INSTANCES, List.copyOf(theInstances));
		return new WorkflowProcessActivity(theHandle);
	}

	private static KnowledgeObject create(String aType) {
		return EWEConfiguration.getInstance().getKnowledgeBase().createKnowledgeObject(aType);
	}
}
