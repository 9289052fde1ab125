package com.top_logic.extensions.ewe.performer;

import com.top_logic.extensions.ewe.engine.simple.ConditionTree;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.ActivityPerformer;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;

import java.util.Map;

/**
 * Sets the values of the workflow instance that its input parameters name (local name) to the
 * literals they give (global name), typed as in conditions: <code>int:0</code> sets a
 * {@link Long}.
 */
public class SetValuePerformer extends AbstractPerformer {

	@Override
	public int perform(WorklistEntry anEntry, ActivityPerformer aPerformer, PerformerContext aContext) {
		WorkflowInstance theInstance = anEntry.getWorkflowInstance();
		for (Map.Entry<String, String> theParameter : aPerformer.getInputParameters().entrySet()) {
			theInstance.setValue(theParameter.getKey(), ConditionTree.parseLiteral(theParameter.getValue()));
		}
		return RESULT_DONE;
	}
}
