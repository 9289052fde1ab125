package test.com.top_logic.extensions.ewe.performer;

import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.ActivityPerformer;
import com.top_logic.extensions.ewe.performer.AbstractPerformer;
import com.top_logic.extensions.ewe.performer.PerformerContext;

import junit.framework.Test;

import test.com.top_logic.extensions.ewe.AbstractEWETest;
import test.com.top_logic.extensions.ewe.EWETestHelper;

/**
 * Tests for {@link com.top_logic.extensions.ewe.performer.AbstractPerformer}.
 */
public class TestAbstractPerformer extends AbstractEWETest {

	/**
	 * Creates a {@link test.com.top_logic.extensions.ewe.performer.TestAbstractPerformer}.
	 */
	public TestAbstractPerformer(String aName) {
		super(aName);
	}

	/**
	 * Tests that a workflow with a custom performer mapping can be created.
	 */
	public void testPerformer() throws Exception {
		// Workflow and process are both named after this test class.
		final EWETestHelper.TestDataContainer theTDC =
			new EWETestHelper.TestDataContainer().
				setWorkflowId("TestAbstractPerformer").
				setProcessName("TestAbstractPerformer").
				setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root").
				setPerformerMapping("MyPerformer", MyPerformer.class).
				initContext();
		// The test has no assertion; it passes as long as creating the workflow throws no
		// exception.
		EWETestHelper.createWorkflow(theTDC);
	}

	/** Creates the test suite. */
	public static Test suite() {
		return abstractEWETestSuite(TestAbstractPerformer.class);
	}

	/** Runs the test case. */
	public static void main (String[] args) {
		SHOW_TIME = true;
		com.top_logic.basic.Logger.configureStdout();
		junit.textui.TestRunner.run (suite());
	}
	
    /**
     * Dummy Performer that is instanciable so that the creation of the workflow can be tested.
     */
    class MyPerformer extends AbstractPerformer {

        /**
         * Does nothing, returns 0.
         */
        public int perform(WorklistEntry aWLE, ActivityPerformer anActivityPerformer, PerformerContext aPerformerContext) {
            // No work is done here, because only the creation of the workflow is under test.
            return RESULT_FATAL;
        }
    }
}
