package com.top_logic.extensions.ewe.performer;

import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.ActivityPerformer;

/**
 * Performer of activities whose performer id no mapping names: there is no work, so the
 * activity is done.
 */
public class EmptyPerformer extends AbstractPerformer {

	@Override
	public int perform(WorklistEntry anEntry, ActivityPerformer aPerformer, PerformerContext aContext) {
		return RESULT_DONE;
	}
}
