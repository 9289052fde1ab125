package test.com.top_logic.extensions.ewe;

import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.persistency.PersistencyManager;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.service.PersistencyLayer;

import java.util.List;

import junit.extensions.TestSetup;
import junit.framework.Test;

/**
 * {@link TestSetup} that fails when the wrapped test leaves workflow processes in the knowledge
 * base; it removes them, so that later tests start without them.
 */
public class WorkflowRemovalCheck extends TestSetup {

	/**
	 * Creates a {@link WorkflowRemovalCheck} for the given test.
	 */
	public WorkflowRemovalCheck(Test test) {
		super(test);
	}

	@Override
	protected void tearDown() throws Exception {
		KnowledgeBase kb = PersistencyLayer.getKnowledgeBase();
		kb.rollback();
		List<WorkflowProcess> theProcesses = EWEDriver.getProcessContext().getWorkflowProcesses();
		for (WorkflowProcess theProcess : theProcesses) {
			PersistencyManager.removeProcess(theProcess.getInstanceId());
		}
		kb.commit();
		assertTrue("Workflow processes left in the knowledge base: " + theProcesses, theProcesses.isEmpty());
		super.tearDown();
	}
}
