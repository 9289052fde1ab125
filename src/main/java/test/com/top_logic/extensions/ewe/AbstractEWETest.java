/*
 * Base class for tests that drive workflow processes through the engine from a fixed course of
 * activities. setUp fetches the driver, and execTestWFCourse loops over the process worklist. In
 * that loop it assigns offered entries from the test data and runs assigned ones under a token
 * lock and a transaction, popping each run activity from a TestCourse. tearDown rolls back,
 * removes every process as super user and commits. The static suite helpers wrap tests in an EWE
 * setup with the needed service modules.
 */
package test.com.top_logic.extensions.ewe;

import com.top_logic.base.concurrency.structure.ConcurrencyManager;
import com.top_logic.base.concurrency.usage.AbstractConcurrencyFactory;
import com.top_logic.base.token.manage.AbstractTokenContext;
import com.top_logic.basic.Logger;
import com.top_logic.basic.StringServices;
import com.top_logic.basic.TLID;
import com.top_logic.basic.thread.ThreadContext;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.driver.WorkflowContext;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.Worklist;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.Activity;
import com.top_logic.extensions.ewe.model.ActivityPerformer;
import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.performer.EmptyPerformer;
import com.top_logic.extensions.ewe.performer.Performer;
import com.top_logic.extensions.ewe.persistency.PersistencyManager;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.knowledge.service.HistoryManager;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.service.PersistencyLayer;
import com.top_logic.knowledge.service.Transaction;
import com.top_logic.knowledge.wrap.person.PersonManager;
import com.top_logic.util.ResourcesReloader;
import com.top_logic.util.TLContext;
import com.top_logic.util.Utils;
import com.top_logic.util.model.ModelService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import test.com.top_logic.basic.BasicTestCase;
import test.com.top_logic.extensions.ewe.EWETestHelper.TestDataContainer;
import test.com.top_logic.extensions.ewe.testUtils.TestCourse;
import test.com.top_logic.knowledge.KBSetup;

/**
 * This is the abstract superclass for EWE tests
 */
public abstract class AbstractEWETest extends BasicTestCase {

	/**
	 * Fallback performer, used when the test data maps no class to an activity's performer id.
	 */
	private Class<EmptyPerformer> PERFORMER_CLASS = EmptyPerformer.class;

	/**
	 * Set in setUp and cleared in tearDown, so it is only usable while a test runs.
	 */
	protected EWEDriver eweDriver;

	/**
	 * Create a new AbstractEWETest.
	 */
	public AbstractEWETest(String aName) {
		super(aName);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		eweDriver = EWEDriver.Module.INSTANCE.getImplementationInstance();
	}

	@Override
	protected void tearDown() throws Exception {
		// Discards whatever the test left uncommitted, so the commit below stores only the process
		// removals.
		EWEConfiguration.getInstance().getKnowledgeBase().rollback();
		// Super-user rights cover setting root as current person and removing every process; the
		// finally block pops them even if a removal throws.
		ThreadContext.pushSuperUser();
		try {
			TLContext context = TLContext.getContext();
			context.setCurrentPerson(PersonManager.getManager().getRoot());
			Collection<WorkflowProcess> theProcesses = EWEDriver.getProcessContext().getWorkflowProcesses();
			if (theProcesses != null) {
				Iterator<WorkflowProcess> theIt = theProcesses.iterator();
				while (theIt.hasNext()) {
					WorkflowProcess theProcess = theIt.next();
					removeProcess(theProcess.getInstanceId());
				}
			}
			KBSetup.getKnowledgeBase().commit();
			eweDriver = null;
		}
		finally {
			ThreadContext.popSuperUser();
		}
		super.tearDown();
	}

	/**
	 * Subclasses may override how a process is removed during tearDown; the result is passed
	 * through unchanged.
	 */
	protected boolean removeProcess(TLID aProcessId) {
		return PersistencyManager.removeProcess(aProcessId);
	}

	/**
	 * Static so helpers can load a definition without a test instance; loading and marking the
	 * version current share one transaction.
	 */
	public static final EWEWorkflow loadWorkflow(TestDataContainer aTDC) throws Exception {
		KnowledgeBase kb = PersistencyLayer.getKnowledgeBase();
		try (Transaction tx = kb.beginTransaction()) {
			File theFile = new File(aTDC.getWorkflowDefinitionFileName());
			WorkflowContext wfContext = EWEDriver.getWorkflowContext();
			EWEWorkflow theWF = wfContext.createWorkflowFromModelerModel(theFile);
			wfContext.setCurrentWorkflowVersion(theWF.getId(), theWF.getVersion());
			tx.commit();
			return theWF;
		}
	}

	/**
	 * Run the given workflow in a given WorkflowProcess using the given TestDataContainer for
	 * filling the activities.<br />
	 * <b>Note:</b> Calls pop on the TestCourse for validating the call order.
	 */
	protected void execTestWFCourse(WorkflowProcess aWFP, TestDataContainer testData, TestCourse aCourse) throws Exception {
		KnowledgeBase kb = PersistencyLayer.getKnowledgeBase();
		// Counts outer rounds so a process that never completes stops after 200 rounds instead of
		// looping forever.
		int count = 0;
		// Runs until the process is completed or 200 rounds have passed; from round 196 on,
		// each round prints a "!" as a warning that the cap is near.
		while (aWFP.getState() != WorkflowProcess.STATE_COMPLETED && count < 200) {
			if(count > 195 ) {
				System.out.print("!");
			}
			count++;

			Worklist theWorkList = eweDriver.getWorklist(aWFP.getId(), "*", "*", "*", "*", -1, "*", "*", false);
			// synchronize the parallel executor threads with that one who fills the Worklist
			// for a maximum of 10 seconds by getting the Worklist every second
			int wait = 0;
			// The postfix wait++ compares 10 with 0 through 9, so there are at most ten one-second
			// sleeps. If the list is still empty, the round ends with no work but still counts
			// toward the 200.
			while (theWorkList.getWorklistEntries().isEmpty() && 10 > wait++ ) {
				System.out.print("!");
				Thread.sleep(1000);
				theWorkList = eweDriver.getWorklist(aWFP.getId(), "*", "*", "*", "*", -1, "*", "*", false);
			}
			Iterator<WorklistEntry> theIt = theWorkList.getWorklistEntries().iterator();
			while (theIt.hasNext()) {
				WorklistEntry theEntry = theIt.next();
				String theActivityId = theEntry.getWorkflowProcessActivity().getModel().getId();
				// The count tells repeated runs of the same activity apart and selects
				// count-specific test data.
				Integer theActivityCount = theEntry.getWorkflowProcessActivity().getCount();

				// Offered entries get the assignee from the test data (with ANY_COUNT and
				// ANY_ACTIVITY fallback), in a separate transaction, only if it is non-empty and
				// differs from the lock id.
				if (theEntry.getState() == WorklistEntry.STATE_OFFERED) {
					String theAssignee = (String) testData.getValue(theActivityId, theActivityCount, EWETestHelper.ASSIGNEE_KEY);
					// If the wanted assignee already equals the lock id, no reassignment is
					// written.
					String lockId = theEntry.getWorkflowProcessActivityInstance().getLockId();
					if (!StringServices.isEmpty(theAssignee) && !theAssignee.equals(lockId)) {
						try (Transaction tx = kb.beginTransaction()) {
							theEntry.getWorkflowProcessActivity().setAssigned(theAssignee);
							tx.commit();
						}
					}
				}
				// Only assigned entries are run; automatic activities run only if
				// forcePopAutoActivity agrees. Every run must pop its activity id from the course,
				// or the test fails.
				boolean stateAssigned = theEntry.getState() == WorklistEntry.STATE_ASSIGNED;
				boolean isAutoActivity = theEntry.getWorkflowProcessActivity().getModel().getMode() == Activity.MODE_AUTOMATIC;
				if (stateAssigned && (!isAutoActivity || forcePopAutoActivity(theEntry))) {
					runActivity(theEntry, testData);
					if (!aCourse.popActivity(theActivityId)) {
						fail("Could not pop activity " + theActivityId);
					}
				}
			}
		}
		// Reached after completion or after the round cap; leftover expected activities fail the
		// test.
		if (aCourse.isEmpty() == false) {
			fail("Not all activities popped: " + aCourse);
		}
	}

	/**
	 * Sets the assignee without opening a transaction of its own, then runs the entry with
	 * retries.
	 */
	protected void runActivity(WorklistEntry theEntry, String assignee, TestDataContainer aTDC) throws Exception {
		theEntry.getWorkflowProcessActivity().setAssigned(assignee);
		runActivity(theEntry, aTDC);
	}

	private void runActivity(WorklistEntry theEntry, TestDataContainer aTDC) throws Exception {
		int retry = 0;
		boolean success;
		// Allows one attempt plus up to ten retries, with one-second pauses. For example, success
		// on the third attempt leaves retry at 2 and logs "Needed 2 attempts".
		while (!(success = tryRunActivity(theEntry, aTDC)) && retry < 10) {
			retry++;
			Thread.sleep(1000);
		}
		if (success) {
			if (retry > 0) {
				Logger.info("Needed " + retry + " attempts to perform " + theEntry + ".", this);
			}
		} else {
			fail("Unable to run activity " + theEntry.getWorkflowProcessActivity().getModel().getId());
		}
	}

	private boolean tryRunActivity(WorklistEntry entry, TestDataContainer testData) throws Exception {
		ConcurrencyManager theManager = AbstractConcurrencyFactory.getInstance().getConcurrencyManager();
		// Lock on the entry's workflow instance; if it cannot be taken, false is returned so
		// runActivity retries.
		AbstractTokenContext theTokenContext = theManager.getTokenContext("EditWrapper", entry.getWorkflowInstance(), 5000);
		try {
			boolean hasLock = theTokenContext.lock();
			if (!hasLock) {
				return false;
			}
			// Data, performer and worklist commit all share one transaction. If any of them
			// throws, the transaction closes without commit and the exception propagates without a
			// retry.
			KnowledgeBase kb = PersistencyLayer.getKnowledgeBase();
			((HistoryManager)kb).updateSessionRevision();
			String theActivityId = entry.getWorkflowProcessActivity().getModel().getId();
			Integer theActivityCount = entry.getWorkflowProcessActivity().getCount();
			ActivityPerformer activityPerformer = entry.getWorkflowProcessActivity().getModel().getPerformer();
			Class<? extends Performer> performerClass = testData.getPerformerMapping(activityPerformer.getId());
			// Test data may leave performers unmapped; those fall back to the default class.
			if (performerClass == null) {
				performerClass = PERFORMER_CLASS;
			}
			try (Transaction tx = kb.beginTransaction()) {
				// ANY_COUNT values are applied first and count-specific values second, so for the
				// same path the specific value wins.
				Map<String, Object> value = testData.getValueMap(theActivityId, EWETestHelper.ANY_COUNT);
				setData(entry.getWorkflowProcess(), value);
				value = testData.getValueMap(theActivityId, theActivityCount);
				setData(entry.getWorkflowProcess(), value);
				
				runPerformer(entry, activityPerformer, performerClass);
				eweDriver.commitWorklistEntry(entry.getWorkflowProcessActivity());
				tx.commit();
			}
			return true;
		} finally {
			// Unlocks only in the acquired or failed states, so a context left in another state is
			// not unlocked.
			if (theTokenContext.isStateAcquired() || theTokenContext.isStateFailed()) {
				theTokenContext.unlock();
			}
		}
	}

	private void setData(WorkflowProcess process, Map<String, Object> someData) {
		// getValueMap returns null when the activity has data but none for this count, so there is
		// nothing to apply.
		if (someData == null) {
			return;
		}
		WorkflowInstance wfi = process.getWorkflowInstance();
		for (Map.Entry<String, Object> entry : someData.entrySet()) {
			// Each key is a property path set on the workflow instance.
			Utils.setValueByPath(entry.getKey(), wfi, entry.getValue());
		}
	}

	/**
	 * Overwrite this to change the behavior for automatic activities.
	 * 
	 * @param anEntry
	 *        the {@link WorklistEntry} to pop
	 * @return by default <code>true</code> so they are popped too.
	 */
	protected boolean forcePopAutoActivity(WorklistEntry anEntry) {
		// Returning false leaves automatic entries unrun, and so unpopped from the course.
		return true;
	}

	private void runPerformer(WorklistEntry aWLE, ActivityPerformer anActivityPerformer, Class<? extends Performer> aPerformerClass)
			throws Exception {
		// The performer class needs a public no-argument constructor; otherwise the reflective
		// exception fails the attempt.
		Constructor<? extends Performer> thePerformerConstructor = aPerformerClass.getConstructor();
		Performer thePerformer = thePerformerConstructor.newInstance();
		runPerformer(aWLE, anActivityPerformer, thePerformer);
	}

	private void runPerformer(WorklistEntry aWLE, ActivityPerformer anActivityPerformer, Performer thePerformer) {
		// Serializes performers run through this class on the same workflow instance object.
		synchronized (aWLE.getWorkflowProcess().getWorkflowInstance()) {
			thePerformer.perform(aWLE, anActivityPerformer, null);
		}
	}

	protected static Test abstractEWETestSuite(Test innerTest) {
		// Wraps the test so it runs with the model, driver, person and resources modules against a
		// single knowledge base.
		return EWETestSetup.createEWETestSetup(innerTest,
				ModelService.Module.INSTANCE, 
				EWEDriver.Module.INSTANCE, 
				PersonManager.Module.INSTANCE,
				ResourcesReloader.Module.INSTANCE);
	}

	protected static Test abstractEWETestSuite(Class<? extends AbstractEWETest> testClass) {
		// Builds a suite from all test methods of the class and wraps it the same way.
		return abstractEWETestSuite(new TestSuite(testClass));
	}

}
