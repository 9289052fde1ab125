package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.Logger;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.Worklist;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.ActivityPerformer;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.performer.AbstractPerformer;
import com.top_logic.extensions.ewe.performer.PerformerContext;
import com.top_logic.util.TLContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.textui.TestRunner;

/**
 * After the normal execution of an activity is finished all auto activities behind
 * this activity will be executed via the auto executor.
 * <p>
 *     The auto executor is started by {@link #testAutoActivity()} via the eweDriver.
 * </p>
 * <p>
 *     Each auto activity is performed by the {@link AutomaticTestPerformer} which
 *     adds the performed entry to an internal static list in {@link AutomaticTestPerformer#invokers}
 * </p>
 *
 */
public class TestAutoActivity extends AbstractEWETest {

    /** Create the test case with the given name.
     *
     * @param  aName        Name of the test case.
     */
    public TestAutoActivity(String aName) {
        super(aName);
    }

    /** Test the automatic assignment and performing of activities.
     *
     * @throws  Exception      On problems.
     */
    public void testAutoActivity() throws Exception {
        // The performer mapping binds the name "TestAutomaticPerformer" to AutomaticTestPerformer,
        // so every automatic activity is counted in its static lists.
        final EWETestHelper.TestDataContainer theTDC =
            new EWETestHelper.TestDataContainer().
                setPerformerMapping("TestAutomaticPerformer", AutomaticTestPerformer.class).
                    setWorkflowId("TestAutoActivity").
                        setProcessName("TestAutoActivity").
                            setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT,
                                             EWETestHelper.ASSIGNEE_KEY, "root").
                                initContext();

        //start the AutoExecutor
        eweDriver.startAutoexecutor();

        // Both lists start as null, and perform would throw on a null list. They are reset before
        // the process exists, so they hold only the calls caused by this run.
        AutomaticTestPerformer.invokers = Collections.synchronizedList(new ArrayList<>());
        AutomaticTestPerformer.actors   = Collections.synchronizedList(new ArrayList<>());

        // Create Workflow
        WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);

        // Check agenda
        final Worklist theWorklist = eweDriver.getWorklist(theProcess.getId(),
                                                            "*",
                                                            "*",
                                                            "*",
                                                            "*",
                                                            -1,
                                                            "*",
                                                            "*",
                                                            false);
        // The new process offers exactly one entry. The automatic activities run only after that
        // entry has been performed.
        assertEquals("Initial agenda has wrong size.", 1, theWorklist.getWorklistEntries().size());

        // Perform first (and only) activity.
        final WorklistEntry theEntry = theWorklist.pop();
        // The assignee matches the "root" assignee given in the test data and the user passed to
        // runActivity.
        theEntry.getWorkflowProcessActivity().setAssigned("root");
        runActivity(theEntry, "root", theTDC);

        //wait for the AutoExecutor
        Thread.sleep(8000);

        // This list is filled by the auto executor's thread, not by this one. Only the fixed wait
        // above gives it time to finish, so a slow executor shows up as a size mismatch below.
        final List<WorklistEntry> thePerformedEntries = AutomaticTestPerformer.invokers;

        // The order of the list is the order of the perform calls: activity A must run before
        // activity B.
        assertEquals("Invokers has wrong size.", 2, thePerformedEntries.size());
        final Iterator<WorklistEntry> theIt = thePerformedEntries.iterator();
        assertEquals("First invoker wrong.",
                     "A",
                     theIt.next().getWorkflowProcessActivity().getModel().getId());
        assertEquals("Second invoker wrong.",
                     "B",
                     theIt.next().getWorkflowProcessActivity().getModel().getId());
    }

    /**
     * {@link TestSuite} containing all test cases from this class.
     *
     * @return the suite.
     */
    public static Test suite() {
        return abstractEWETestSuite(TestAutoActivity.class);
    }

    /** Called to execute this test case.
     *
     * @param  someArgs    Arguments.
     */
    public static void main(String[] someArgs) {
        Logger.configureStdout();
        TestRunner.run(suite());
    }

    /** Performs an automatic test.
     *
     */
    public static class AutomaticTestPerformer extends AbstractPerformer {

        /** A list with all actors who performed an activity. */
        static List<String>          actors;

        /** A list with all activities which are performed. */
        static List<WorklistEntry>   invokers;

        /**
         * Does the work when the activity RT is executed
         *
         * @param  aWLE                 The WorklistEntry being executed
         * @param  anActivityPerformer  Performs the activity
         * @param  aPerformerContext    Run Context
         * @return          Always 1.
         */
        @Override
        public int perform(final WorklistEntry   aWLE,
                           ActivityPerformer     anActivityPerformer,
                           PerformerContext      aPerformerContext) {
            // The user is read from the context the executor runs in, not from the test thread.
            actors.add(TLContext.getContext().getCurrentUserName());
            invokers.add(aWLE);
            return RESULT_DONE;
        }
    }

}
