package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.Logger;
import com.top_logic.basic.sql.CommitContext;
import com.top_logic.basic.thread.InContext;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.knowledge.service.CommitHandler;
import com.top_logic.knowledge.service.Committable;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.wrap.person.Person;
import com.top_logic.knowledge.wrap.person.PersonManager;
import com.top_logic.util.TLContext;
import com.top_logic.util.TLContextManager;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import test.com.top_logic.KBTestUtils;
import test.com.top_logic.knowledge.KBSetup;

/** Testing usage of Committable.
 *
 * 
 */
public class TestCommitable extends AbstractEWETest {

    /** First version of the test workflow. */
    static EWEWorkflow      wf_1_0       = null;

    /** Second version of the test workflow. */
    static EWEWorkflow      wf_2_0       = null;

    /** Create the test with the given name.
     *
     * @param   aName    Name of the test.
     */
    public TestCommitable(String aName) {
        super(aName);
    }

    /** Get the root person.
     *
     * @return      The root person.
     */
    static Person getRootPerson() {
        return PersonManager.getManager().getRoot();
    }

    /** WF and INCO test.
     *
     */
    public void testCommitableWorkflow () {
        final Person        thePerson        = getRootPerson();
        final KnowledgeBase kbase            = KBSetup.getKnowledgeBase();
        // The returned instance is not kept. The call is made before the static workflow context
        // is used.
        EWEDriver.getInstance();

        TLContext.getContext().setCurrentPerson(thePerson);

        // State 2 is the state of the active version. After setState(1) below, the active lookup
        // for that id returns null.
        assertEquals(2, wf_1_0.getState());
        assertEquals(wf_1_0, EWEDriver.getWorkflowContext().getActiveWorkflow(wf_1_0.getId()));

        // Deactivate first version of workflow.
        wf_1_0.setState(1);
        assertEquals(1, wf_1_0.getState());
        // The change is still uncommitted, yet the active lookup already reflects it.
        assertEquals(null, EWEDriver.getWorkflowContext().getActiveWorkflow(wf_1_0.getId()));

        // The rollback must also reset the workflow context's active lookup, not only the stored
        // state.
        kbase.rollback();

        // Test whether activation is reveres by rollback
        assertEquals(2, wf_1_0.getState());
        assertEquals(wf_1_0, EWEDriver.getWorkflowContext().getActiveWorkflow(wf_1_0.getId()));

        // Activate second version.
        EWEDriver.getWorkflowContext().setCurrentWorkflowVersion(wf_2_0.getId(), wf_2_0.getVersion());
        // Making version 2 current deactivates version 1. The lookup by wf_1_0's id then yields
        // wf_2_0, so both versions share one id.
        assertEquals(1, wf_1_0.getState());
        assertEquals(wf_2_0, EWEDriver.getWorkflowContext().getActiveWorkflow(wf_1_0.getId()));

        kbase.rollback();

        // Test that active workflow gets reseted by rollback
        assertEquals(2, wf_1_0.getState());
        assertEquals(wf_1_0, EWEDriver.getWorkflowContext().getActiveWorkflow(wf_1_0.getId()));
    }

    /** Test defered rollback.
     *
     */
    public void testDeferedRollback() {
        final Person                personIn     = getRootPerson();
        final KnowledgeBase         kbase        = KBSetup.getKnowledgeBase();
        EWEDriver.getInstance();
        // This committable allows prepare, delete and rollback but refuses commit, so the commit
        // below must fail.
        final Committable           theBadGuy    = new TestingCommittable(true, true, false, true);
        final TLContext             theTLC       = TLContext.getContext();

        try {
            theTLC.setCurrentPerson(personIn);

            assertEquals(2, wf_1_0.getState());

            wf_1_0.setState(1);

            assertEquals(1, wf_1_0.getState());

            ((CommitHandler) kbase).addCommittable(theBadGuy);
            // The refusing committable makes the whole commit report false; no exception is
            // thrown.
            assertFalse(kbase.commit());
        } finally {
            ((CommitHandler) kbase).removeCommittable(theBadGuy);
            // The committable is removed before this commit, otherwise it would refuse again.
            // Restoring state 2 keeps wf_1_0 active for the other tests, which share the static
            // workflows.
            wf_1_0.setState(2);
            kbase.commit();
        }
    }

    /** Test switching of WFPA record context between two commits.
     *
     */
    @SuppressWarnings("null")
    public void testSwitchingContext() {
        final Person                personIn     = getRootPerson();
        final KnowledgeBase         kbase        = KBSetup.getKnowledgeBase();

        assertNotNull("No root, no evil ;-)", personIn);

        // The test starts without pending changes, so the only uncommitted change is the state set
        // below.
        kbase.commit();

        EWEDriver.getInstance();
        final TLContext             theTLC       = TLContext.getContext();
        Object                      saveObject0  = null;
        Object                      saveObject1  = null;

        try {
            theTLC.setCurrentPerson(personIn);

            assertEquals(2, wf_1_0.getState());

            wf_1_0.setState(1);

            assertEquals(1, wf_1_0.getState());

            // Switching with null gives the thread a new context and returns the old one. The
            // uncommitted state 1 is not visible there, so state 2 is read.
            saveObject0 = KBTestUtils.switchThreadContext(kbase, saveObject1);

            assertEquals(2, wf_1_0.getState());

            // Switching back restores the context that holds the pending state 1.
            saveObject1 = KBTestUtils.switchThreadContext(kbase, saveObject0);

            assertEquals(1, wf_1_0.getState());

            assertTrue(kbase.commit());

            saveObject0 = KBTestUtils.switchThreadContext(kbase, saveObject1);

            // After a commit the thread holds no context, so this switch returns null.
            assertNull(saveObject0);

            // State 1 is now committed, so it is also seen from the context created above.
            assertEquals(1, wf_1_0.getState());
            assertTrue(kbase.commit());
            assertEquals(1, wf_1_0.getState());

        } finally {
            // Making wf_1_0 the current version again undoes the committed state 1. Later tests
            // expect it active.
            EWEDriver.getWorkflowContext().
                setCurrentWorkflowVersion(wf_1_0.getId(), wf_1_0.getVersion());
            assertTrue(kbase.commit());
        }
    }

    /** Test automatic rollback feature.
     *
     */
    public void testAutoRollback () {
        final Person        thePerson        = getRootPerson();
        EWEDriver.getInstance();

        TLContext.getContext().setCurrentPerson(thePerson);

        assertEquals(2, wf_1_0.getState());

        wf_1_0.setState(1);

        assertEquals(1, wf_1_0.getState());

        // The rollback succeeds without an explicit commit handler, and it discards the
        // uncommitted state change.
        assertTrue(KBSetup.getKnowledgeBase().rollback());

        assertEquals(2, wf_1_0.getState());
    }

    /** Testing committable.
     *
     *
     */
    public static class TestingCommittable implements Committable {

        /** Should prepare be allowed? */
        boolean allowPrepare = true;

        /** Should prepare delete be allowed? */
        boolean allowDelete = true;

        /** Should commit be allowed? */
        boolean allowCommit = true;

        /** Should rollback be accepted? */
        boolean allowRollback = true;

        /** Indicator for whether prepare was called. */
        boolean wasPrepared = false;

        /** Indicator for whether prepare delete was called. */
        boolean wasDeleted = false;

        /** Indicator for whether commit was called. */
        boolean wasCommited = false;

        /** Indicator for whether rollback was called. */
        boolean wasRolledBack = false;

        /** Create the commitable.
         *
         * @param    allowPrep    Should prepare be allowed?
         * @param    allowDel     Should prepare delete be allowed?
         * @param    allowCom     Should commit be allowed?
         * @param    allowRol     Should rollback be accepted?
         */
        public TestingCommittable(final boolean   allowPrep, final boolean   allowDel,
                                  final boolean   allowCom,  final boolean   allowRol) {
            allowPrepare  = allowPrep;
            allowDelete   = allowDel;
            allowCommit   = allowCom;
            allowRollback = allowRol;
        }

        /** Get the printable form of this object.
         *
         * @return    The printable form.
         */
        @Override
        public String toString() {
            return "TestingCommittable " +
                   allowPrepare + " " + allowDelete + " " + allowCommit + " " + allowRollback;
        }

        /** Standard protocol of a Committable.
         *
         * @return        Whether prepare is allowed.
         * @param   aCX    The commit context.
         */
        @Override
        public boolean prepare(CommitContext aCX) {
            // The call is recorded before the flag is returned, so each phase can be checked even
            // when it refuses.
            wasPrepared = true;
            return allowPrepare;
        }

        /** Standard protocol of a Committable.
         *
         * @return        Whether commit is allowed.
         * @param   aCX    The commit context.
         */
        @Override
        public boolean commit(CommitContext aCX) {
            wasCommited = true;
            return allowCommit;
        }

        /** Standard protocol of a Committable. Called on cleanup action after commit or
         *    Rollback.
         *
         * @param   aCX    The commit context.
         *
         */
        @Override
        public void complete(CommitContext aCX) {
            // Nothing to do.
        }

        /** Standard protocol of a Committable. Called on rollback.
         *
         * @return        Whether rollback is accepted.
         * @param   aCX    The commit context.
         */
        @Override
        public boolean rollback(CommitContext aCX) {
            wasRolledBack = true;
            return allowRollback;
        }

        /** Standard protocol of a Committable.
         *
         * @return        Whether prepare delete is allowed.
         * @param   aCX    The commit context.
         */
        @Override
        public boolean prepareDelete(CommitContext aCX) {
            wasDeleted = true;
            return allowDelete;
        }

    }

    /**
     * {@link TestSuite} containing all test cases from this class.
     * 
     * @return the suite.
     */
    public static Test suite() {
        // SetupWorkflows loads both workflows once for the whole suite into static fields. Every
        // test must therefore leave wf_1_0 in state 2.
        return abstractEWETestSuite(new SetupWorkflows(new TestSuite(TestCommitable.class)));
    }

    private static final class SetupWorkflows extends TestSetup implements InContext {

		public SetupWorkflows(Test test) {
			super(test);
		}

		@Override
		protected void setUp() throws Exception {
			super.setUp();
			
			// Loading needs an interaction context with a person, so inContext runs inside a
			// system interaction.
			TLContextManager.inSystemInteraction(SetupWorkflows.class, this);
		}
			
		@Override
		public void inContext() {
	        final Person         theRoot = getRootPerson();
	
	        // Make sure there is an interaction context.
	        TLContextManager.getSubSession().setPerson(theRoot);
	
	        try {
	            EWETestHelper.TestDataContainer theTDC = new EWETestHelper.TestDataContainer();
	
	            // Version 2 is loaded before version 1. Every test begins by asserting that wf_1_0
	            // is the active one.
	            theTDC.setWorkflowDefinitionFileName("test/data/workflow/TestCommitableWorkflow_2.tlw");
	
	            wf_2_0 = AbstractEWETest.loadWorkflow(theTDC);
	
	            theTDC.setWorkflowDefinitionFileName("test/data/workflow/TestCommitableWorkflow.tlw");
	
	            wf_1_0 = AbstractEWETest.loadWorkflow(theTDC);
	        } catch (Exception ex) {
	            // inContext declares no checked exceptions, so a failed load is rethrown unchecked
	            // and fails the suite setup.
	            throw new RuntimeException(ex);
	        }
		}
    }
	
    /** Called to execute this test case.
     *
     * @param  args    Arguments.
     */
    public static void main(String[] args) {
        SHOW_TIME = true;
        Logger.configureStdout();
        TestRunner.run(suite());
    }
}
