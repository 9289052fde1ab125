/*
 * Tests that workflow instances and activity progress are bound to the knowledge base transaction.
 * A rollback removes an uncommitted process or undoes a completed step, and a commit makes the
 * state visible to other threads. Each test sets root as the current person and creates an
 * instance of the WF_ID workflow. It then looks up the WorkflowProcess through the process
 * context, commits or rolls back, and looks again. The helper threads check visibility in a
 * root-person context and store any failure, which check rethrows on the test thread after join.
 * TestingCommittable can force a commit to fail, and Setup initialises the WF_ID workflow context
 * once before the tests.
 */
package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.Logger;
import com.top_logic.basic.TLID;
import com.top_logic.basic.sql.CommitContext;
import com.top_logic.basic.thread.InContext;
import com.top_logic.basic.thread.ThreadContext;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.WorkflowServices;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.knowledge.service.CommitHandler;
import com.top_logic.knowledge.service.Committable;
import com.top_logic.knowledge.service.KBUtils;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.wrap.person.Person;
import com.top_logic.knowledge.wrap.person.PersonManager;
import com.top_logic.util.TLContext;
import com.top_logic.util.TLContextManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import test.com.top_logic.basic.ThreadContextSetup;
import test.com.top_logic.knowledge.KBSetup;

public class TestCommitableProcess extends AbstractEWETest {

	/**
	 * Workflow id shared by every test's createWorkflowInstance call and by Setup's initContext,
	 * which must have prepared it first.
	 */
	private static final String WF_ID = "TestCommitableWorkflowInstance";

	public TestCommitableProcess(String aName) {
		super(aName);
	}

	/**
	 * The root lookup runs with super-user rights; the finally pops them even when getRoot throws,
	 * so the thread's super-user stack stays balanced.
	 */
	static Person getRootPerson() {
		try {
			ThreadContext.pushSuperUser();
			return PersonManager.getManager().getRoot();
		} finally {
			ThreadContext.popSuperUser();
		}
	}

	public void testCommitableWorkflowInstance() throws Exception {
		Person thePerson   = getRootPerson();
		KnowledgeBase kbase  = KBSetup.getKnowledgeBase();
		EWEDriver.getInstance();
		TLContext.getContext().setCurrentPerson(thePerson);
		// Nothing is committed after creation, so the process found next exists only in this
		// thread's open transaction.
		WorkflowInstance theWFI = WorkflowServices.createWorkflowInstance(WF_ID,"testCommitableWorkflowInstanceProcess", this, Collections.EMPTY_MAP, true);
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(KBUtils.getWrappedObjectName(theWFI));
		assertNotNull(theProcess);
		// The rollback discards the uncommitted creation, so the lookup by the same id must now
		// return null.
		kbase.rollback();
		theProcess = EWEDriver.getProcessContext().getWorkflowProcess(KBUtils.getWrappedObjectName(theWFI));
		assertNull(theProcess);
	}

	public void testSwitchingContext() throws Exception {
		Person thePerson   = getRootPerson();
		KnowledgeBase kbase  = KBSetup.getKnowledgeBase();
		assertNotNull("No root, no evil ;-)",thePerson);

		// Commits whatever is pending first, so the later commit and the other thread's view
		// concern only the instance created below.
		kbase.commit();

		EWEDriver.getInstance();
		TLContext.getContext().setCurrentPerson(thePerson);
		WorkflowInstance theWFI = WorkflowServices.createWorkflowInstance(WF_ID,"testSwitchingContextProcess", this, Collections.EMPTY_MAP, true);
		TLID theWFIId = KBUtils.getWrappedObjectName(theWFI);
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(theWFIId);
		assertNotNull(theProcess);
		// With expect false, the other thread must not find the process, because its creation is
		// not yet committed.
		OtherThread theOther = new OtherThread(theWFIId, false);
		theOther.start();
		// Joining before check ensures the thread's write to failure is visible here.
		theOther.join();
		check(theOther.failure);
		// The creating thread still sees its own uncommitted process.
		theProcess = EWEDriver.getProcessContext().getWorkflowProcess(theWFIId);
		assertNotNull(theProcess);
		assertTrue(kbase.commit());
		// After the commit the same id must resolve in the other thread too, so expect is true.
		theOther = new OtherThread(theWFIId, true);
		theOther.start();
		theOther.join();
		check(theOther.failure);
		theProcess = EWEDriver.getProcessContext().getWorkflowProcess(theWFIId);
		assertNotNull(theProcess);
	}

	public void testAutoRollback() throws Exception{
		Person thePerson   = getRootPerson();
		EWEDriver.getInstance();
		TLContext.getContext().setCurrentPerson(thePerson);
		WorkflowInstance theWFI = WorkflowServices.createWorkflowInstance(WF_ID,"testAutoRollbackProcess", this, Collections.EMPTY_MAP, true);
		TLID theWFIId = KBUtils.getWrappedObjectName(theWFI);
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(theWFIId);
		assertNotNull(theProcess);
		// rollback returns true on success, after which the uncommitted process must be gone.
		assertTrue(KBSetup.getKnowledgeBase().rollback());
		theProcess = EWEDriver.getProcessContext().getWorkflowProcess(theWFIId);
		assertNull(theProcess);
	}

	public void testCommitableWorkflowActivity() throws Exception {
		Person thePerson   = getRootPerson();
		KnowledgeBase kbase  = KBSetup.getKnowledgeBase();
		EWEDriver theDriver  = EWEDriver.getInstance();
		TLContext.getContext().setCurrentPerson(thePerson);
		WorkflowInstance theWFI = WorkflowServices.createWorkflowInstance(WF_ID,"testCommitableWorkflowActivityProcess", this, Collections.EMPTY_MAP, true);
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(KBUtils.getWrappedObjectName(theWFI));
		assertNotNull(theProcess);
		// The commit makes the instance survive the rollback below, which then undoes only the
		// step from A to B.
		kbase.commit();
		Collection<WorklistEntry> theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		assertEquals(1, theWL.size());
		WorklistEntry theWLE = theWL.iterator().next();
		assertEquals("A", theWLE.getWorkflowProcessActivity().getModel().getId());
		// Completing activity A moves the process to B inside the still open transaction.
		theDriver.commitWorklistEntry(theWLE.getWorkflowProcessActivity());
		theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		assertEquals(theWL.size(), 1);
		theWLE = theWL.iterator().next();
		assertEquals("B", theWLE.getWorkflowProcessActivity().getModel().getId());
		// Rolling back reverts the uncommitted completion of A, so the worklist shows A again.
		kbase.rollback();
		theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		assertEquals(theWL.size(), 1);
		theWLE = theWL.iterator().next();
		assertEquals("A", theWLE.getWorkflowProcessActivity().getModel().getId());
	}

	public void testDeferedRollbackActivity() throws Exception {
		Person thePerson   = getRootPerson();
		KnowledgeBase kbase  = KBSetup.getKnowledgeBase();
		EWEDriver theDriver  = EWEDriver.getInstance();
		TLContext.getContext().setCurrentPerson(thePerson);
		WorkflowInstance theWFI = WorkflowServices.createWorkflowInstance(WF_ID,"testDeferedActivityProcess", this, Collections.EMPTY_MAP, true);
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(KBUtils.getWrappedObjectName(theWFI));
		assertNotNull(theProcess);
		assertTrue(kbase.commit());
		Collection<WorklistEntry> theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		assertEquals(1, theWL.size());
		WorklistEntry theWLE = theWL.iterator().next();
		assertEquals("A", theWLE.getWorkflowProcessActivity().getModel().getId());
		theDriver.commitWorklistEntry(theWLE.getWorkflowProcessActivity());
		theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		assertEquals(1, theWL.size());
		theWLE = theWL.iterator().next();
		assertEquals("B", theWLE.getWorkflowProcessActivity().getModel().getId());
		// The flags (true, true, false, true) let prepare and prepareDelete succeed but make
		// commit return false, so the whole knowledge base commit must report false.
		Committable theBadGuy = new TestingCommittable(true, true, false, true);
		((CommitHandler) kbase).addCommittable(theBadGuy);
		assertFalse(kbase.commit());
	}

	public void testSwitchingContextActivity() throws Exception {
		Person thePerson   = getRootPerson();
		KnowledgeBase kbase  = KBSetup.getKnowledgeBase();
		assertNotNull("No root, no evil ;-)",thePerson);

		kbase.commit();

		EWEDriver theDriver  = EWEDriver.getInstance();
		TLContext.getContext().setCurrentPerson(thePerson);
		WorkflowInstance theWFI = WorkflowServices.createWorkflowInstance(WF_ID,"testSwitchingContextActivityProcess", this, Collections.EMPTY_MAP, true);
		TLID theWFIId = KBUtils.getWrappedObjectName(theWFI);
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(theWFIId);
		assertNotNull(theProcess);

		assertTrue(kbase.commit());

		theProcess = EWEDriver.getProcessContext().getWorkflowProcess(theWFIId);
		assertNotNull(theProcess);

		Collection<WorklistEntry> theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		WorklistEntry theWLE = null;
		Iterator<WorklistEntry> theIt = theWL.iterator();
		// The entries are already filtered to this process, so the equals test repeats the filter;
		// every match must be at A, and the last match is kept.
		while(theIt.hasNext()) {
			WorklistEntry theTmpWLE = theIt.next();
			if (theTmpWLE.getWorkflowProcess().equals(theProcess)) {
				assertEquals("A", theTmpWLE.getWorkflowProcessActivity().getModel().getId());
				theWLE = theTmpWLE;
			}
		}
		assertNotNull(theWLE);
		// Completes A without committing, so other threads still see the old state.
		theDriver.commitWorklistEntry(theWLE.getWorkflowProcessActivity());

		// The other thread must see A as not completed while the completion is uncommitted.
		OtherActivityThread theOther = new OtherActivityThread(theProcess, "A");
		theOther.start();
		theOther.join();
		check(theOther.failure);

		// After this commit the process has moved on to B.
		assertTrue(kbase.commit());

		// B, the activity now reached, must be open in the other thread.
		theOther = new OtherActivityThread(theProcess, "B");
		theOther.start();
		theOther.join();
		check(theOther.failure);
	}

	public void testAutoRollbackActivity() throws Exception {
		Person thePerson   = getRootPerson();
		KnowledgeBase kbase  = KBSetup.getKnowledgeBase();
		EWEDriver theDriver  = EWEDriver.getInstance();
		TLContext theTLC     = TLContext.getContext();
		theTLC.setCurrentPerson(thePerson);
		WorkflowInstance theWFI = WorkflowServices.createWorkflowInstance(WF_ID,"testAutoRollbackActivityProcess", this, Collections.EMPTY_MAP, true);
		TLID theWFIId = KBUtils.getWrappedObjectName(theWFI);
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(theWFIId);
		assertNotNull(theProcess);

		// Committing the new instance means the rollback below reverts only the completion of A,
		// not the creation.
		kbase.commit();

		Collection<WorklistEntry> theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		assertEquals(1, theWL.size());
		WorklistEntry theWLE = theWL.iterator().next();
		assertEquals("A", theWLE.getWorkflowProcessActivity().getModel().getId());
		theDriver.commitWorklistEntry(theWLE.getWorkflowProcessActivity());
		theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		assertEquals(1, theWL.size());
		theWLE = theWL.iterator().next();
		assertEquals("B", theWLE.getWorkflowProcessActivity().getModel().getId());
		kbase.rollback();
		theWL = getMatchingEntries(theDriver.getPersonalWorklist().getWorklistEntries(), theProcess);
		assertEquals(theWL.size(), 1);
		theWLE = theWL.iterator().next();
		assertEquals("A", theWLE.getWorkflowProcessActivity().getModel().getId());
	}

	/**
	 * Keeps the entries whose process equals the given one, in source order; an empty source gives
	 * an empty list, and source.size() is only an upper bound for the capacity.
	 */
	private static Collection<WorklistEntry> getMatchingEntries(Collection<WorklistEntry> source, WorkflowProcess process) {
		Collection<WorklistEntry> result = new ArrayList<>(source.size());

		for (WorklistEntry worklistEntry : source) {
			if (worklistEntry.getWorkflowProcess().equals(process)) {
				result.add(worklistEntry);
			}
		}

		return result;
	}

	/**
	 * Fails on the calling thread with what failed on a helper thread, if anything did.
	 */
	private static void check(Throwable failure) {
		// Wrapping the failure in AssertionError makes JUnit count it as a test failure, with the
		// helper thread's Throwable as cause.
		if (failure != null) throw new AssertionError(failure);
	}

	/**
	 * Checks from a second thread, run through inRootPersonContext, whether the process with the
	 * given id is visible there.
	 */
	private class OtherThread extends Thread implements InContext {

		/**
		 * True if the process must be found, false if the lookup must return null.
		 */
		boolean expect;

		TLID id;

		/** What failed on this thread, <code>null</code> if nothing did. */
		Throwable failure;

		public OtherThread(TLID anId,boolean anExpect) {
			super("OtherThread " + anId); 
			expect = anExpect;
			id = anId;
		}

		@Override
		public void run() {
			TLContextManager.inRootPersonContext(this);
		}

		public void inContext() {
			// Every Throwable, assertion failures included, is caught and stored, because a
			// failure thrown on this thread would not fail the test by itself.
			try {
				WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(id);
				if(expect) TestCase.assertNotNull(theProcess);
				else TestCase.assertNull(theProcess);
			}
			catch(Throwable any) {
				failure = any;
			}
		}
	}

	/**
	 * Checks from a second thread, in the root-person context, that the named activity of the
	 * given process is not completed.
	 */
	private class OtherActivityThread extends Thread implements InContext {

		WorkflowProcess process;

		String activity;

		/** What failed on this thread, <code>null</code> if nothing did. */
		Throwable failure;

		public OtherActivityThread(WorkflowProcess aProcess, String anActivity) {
			super("OtherThread " + anActivity);
			process = aProcess;
			activity = anActivity;
		}

		@Override
		public void run() {
			TLContextManager.inRootPersonContext(this);
		}

		public void inContext() {
			try {
				// If no activity has this id, the resulting exception is stored in failure like an
				// assertion failure.
				WorkflowProcessActivity theActivity = process.getActivity(activity);
				TestCase.assertFalse(theActivity.isCompleted());
			}
			catch(Throwable any) {
				failure = any;
			}
		}
	}

	/**
	 * Commit participant whose callbacks each set the matching was flag and return the matching
	 * allow flag given to the constructor; complete does nothing and records nothing.
	 */
	public static class TestingCommittable implements Committable {

		boolean allowPrepare  = true;

		boolean allowDelete   = true;

		boolean allowCommit   = true;

		boolean allowRollback = true;

		/**
		 * The was flags are only written by the callbacks, so reading them shows which commit
		 * phases the handler called.
		 */
		boolean wasPrepared   = false;

		boolean wasDeleted    = false;

		boolean wasCommited   = false;

		boolean wasRolledBack = false;

		public TestingCommittable(boolean allowPrep, boolean allowDel, boolean allowCom, boolean allowRol) {
			allowPrepare  = allowPrep;
			allowDelete   = allowDel;
			allowCommit   = allowCom;
			allowRollback = allowRol;
		}

		@Override
		public String toString() {
			// Lists the four allow flags in constructor order, for example "TestingCommittable
			// true true false true" for the instance in testDeferedRollbackActivity.
			return "TestingCommittable " + allowPrepare + " " + allowDelete + " " + allowCommit + " " + allowRollback;
		}

		@Override
		public boolean prepare(CommitContext aContext) {
			wasPrepared = true;
			return allowPrepare;
		}

		@Override
		public void complete(CommitContext aContext) {
			// empty
		}

		@Override
		public boolean commit(CommitContext aContext) {
			wasCommited = true;
			return allowCommit;
		}

		@Override
		public boolean rollback(CommitContext aContext) {
			wasRolledBack = true;
			return allowRollback;
		}

		@Override
		public boolean prepareDelete(CommitContext aContext) {
			wasDeleted = true;
			return allowDelete;
		}
	}

	/**
	 * The suite for this test
	 */
	public static Test suite() {
		// Setup wraps the whole suite, so its doSetUp runs once before any test method.
		return abstractEWETestSuite(new Setup(new TestSuite(TestCommitableProcess.class)));
	}

	/**
	 * Main method for running this test "stand alone"
	 */
	public static void main(String[] args) {
		Logger.configureStdout();
		TestRunner.run(suite());
	}

	private static class Setup extends ThreadContextSetup {

		public Setup(Test test) {
			super(test);
		}

		@Override
		protected void doSetUp() throws Exception {

			// Set up the root person and the workflow context for the tests
			Person thePerson = PersonManager.getManager().getRoot();
			EWEDriver.getInstance();
			TLContext.getContext().setCurrentPerson(thePerson);
			// Prepares the WF_ID workflow that every test creates instances of.
			new EWETestHelper.TestDataContainer().
			                                    setWorkflowId(WF_ID).
			                                    initContext();
		}

		@Override
		protected void doTearDown() throws Exception {
		}
	}
}
