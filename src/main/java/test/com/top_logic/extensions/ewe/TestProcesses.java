package test.com.top_logic.extensions.ewe;

import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.WorkflowServices;
import com.top_logic.extensions.ewe.exception.EWEException;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.Worklist;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivityInstance;
import com.top_logic.extensions.ewe.performer.Performer;
import com.top_logic.extensions.ewe.performer.PerformerContext;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import test.com.top_logic.extensions.ewe.EWETestHelper.TestDataContainer;

/**
 * Tests subprocesses, processes built by {@link EWETestHelper#createProcesses}, performers that
 * are not yet done, the refusal to start an unknown workflow and definitions that fail to load, in
 * the started application ({@link EweWebSetup}).
 */
public class TestProcesses extends AbstractEWETest {

	/**
	 * Creates a {@link TestProcesses}.
	 */
	public TestProcesses(String aName) {
		super(aName);
	}

	/**
	 * The starter activity starts five subprocesses and is done; each subprocess that ends tells
	 * the starter's performer.
	 */
	public void testSubprocesses() throws Exception {
		new TestDataContainer().setWorkflowId("TestSimple").initContext();
		TestDataContainer theTDC = new TestDataContainer().setWorkflowId("TestSubprocessWorkflow")
			.setProcessName("TestSubprocesses")
			.setPerformerMapping("SubprocessPerformer", TestWorkflow.SubprocessPerformer.class).initContext();
		WorkflowProcess theParent = EWETestHelper.createWorkflow(theTDC);
		WorklistEntry theEntry = eweDriver.getWorklist(theParent.getId(), "Starter", "*", "*", "*", -1, "*", "*", false).pop();
		WorkflowProcessActivity theStarter = theEntry.getWorkflowProcessActivity();

		assertEquals(Performer.RESULT_DONE, eweDriver.executeActivity(theEntry, new PerformerContext(), "root"));
		assertTrue(theStarter.isCompleted());
		List<WorkflowProcess> theSubprocesses = EWEDriver.getProcessContext().getWorkflowProcesses();
		theSubprocesses.remove(theParent);
		assertEquals(5, theSubprocesses.size());

		WorkflowInstance theParentInstance = theParent.getWorkflowInstance();
		int theEvents = TestWorkflow.SubprocessPerformer.eventCount;
		for (WorkflowProcess theSubprocess : theSubprocesses) {
			assertEquals("TestSimple", theSubprocess.getModel().getId());
			assertTrue(theParentInstance.hasRunningSubprocesses(theStarter));
			Worklist theWorklist;
			while (!(theWorklist = eweDriver.getWorklist(theSubprocess.getId(), "*", "*", "*", "*", -1, "*", "*", false)).isEmpty()) {
				eweDriver.commitWorklistEntry(theWorklist.pop().getWorkflowProcessActivity());
			}
			assertEquals(WorkflowProcess.STATE_COMPLETED, theSubprocess.getState());
			assertEquals(++theEvents, TestWorkflow.SubprocessPerformer.eventCount);
		}
		assertFalse(theParentInstance.hasRunningSubprocesses(theStarter));
	}

	/**
	 * Each process gets the given runs of its activities and the successor of the last activity
	 * on its agenda.
	 */
	public void testCreateProcesses() throws Exception {
		TestDataContainer theTDC = new TestDataContainer().setWorkflowId("TestSimple").initContext();
		String[] theNames = { "P1", "P2" };
		String[] theActivities = { "StartActivity", "A" };
		Date[][] theDates = { { new Date(1000), new Date(2000), new Date(3000) },
			{ new Date(4000), new Date(5000), new Date(6000) } };
		String[][] theLocks = { { "u1", "u2" }, { "u3", "u4" } };
		EWETestHelper.createProcesses("TestSimple", theTDC, theNames, theActivities, theDates, theLocks, true);

		List<WorkflowProcess> theProcesses = EWEDriver.getProcessContext().getWorkflowProcesses();
		assertEquals(2, theProcesses.size());
		for (int p = 0; p < 2; p++) {
			WorkflowProcess theProcess = theProcesses.get(p);
			assertEquals(theNames[p], theProcess.getWorkflowInstance().getName());
			for (int a = 0; a < 2; a++) {
				WorkflowProcessActivityInstance theRun = theProcess.getActivity(theActivities[a]).getCurrentInstance();
				assertEquals(theDates[p][a], theRun.getStartDate());
				assertEquals(theDates[p][a], theRun.getLockDate());
				assertEquals(theDates[p][a + 1], theRun.getEndDate());
				assertEquals(theLocks[p][a], theRun.getLockId());
			}
			assertEquals(List.of(theProcess.getActivity("EndActivity")), theProcess.getAgenda());
		}
	}

	/**
	 * A performer that is not yet done leaves its activity open.
	 */
	public void testPerformerNotYetDone() throws Exception {
		TestDataContainer theTDC = new TestDataContainer().setWorkflowId("TestAutoActivityInvocation")
			.setProcessName("TestNotYetDone")
			.setPerformerMapping("IncrementAttributeAndWaitTestPerformer",
				TestWorkflow.IncrementAttributeAndWaitTestPerformer.class)
			.initContext();
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
		theProcess.getWorkflowInstance().setValue("attA", 0L);
		eweDriver.commitWorklistEntry(theProcess.getActivity("StartActivity"));
		eweDriver.commitWorklistEntry(theProcess.getActivity("A"));
		WorklistEntry theEntry = eweDriver.getWorklist(theProcess.getId(), "Auto", "*", "*", "*", -1, "*", "*", false).pop();

		assertEquals(Performer.RESULT_NOT_YET, eweDriver.executeActivity(theEntry, new PerformerContext(), "root"));
		assertFalse(theEntry.getWorkflowProcessActivity().isCompleted());
		assertEquals(1L, theProcess.getWorkflowInstance().getValue("attA"));
	}

	/**
	 * No process is created of a workflow without a running version.
	 */
	public void testUnknownWorkflow() {
		try {
			WorkflowServices.createWorkflowInstance("NoSuchWorkflow", "None", null, Collections.emptyMap(), true);
			fail("Created a process of a workflow that was never loaded.");
		} catch (EWEException expected) {
			// The workflow has no running version.
		}
	}

	/**
	 * A definition that fails to load leaves no workflow behind in the thread's transaction.
	 */
	public void testInvalidDefinition() throws Exception {
		File theFile = File.createTempFile("TestInvalid", ".tlw");
		theFile.deleteOnExit();
		Files.writeString(theFile.toPath(),
			"<workflow id=\"TestInvalid\" version=\"1.0\" rules=\"simple\"><activity id=\"A\" mode=\"auto\"/></workflow>");
		try {
			EWETestHelper.loadWorkflow(theFile.getPath());
			fail("Loaded a definition whose activity mode is no number.");
		} catch (NumberFormatException expected) {
			// The mode of activity A cannot be read.
		}
		assertNull(EWEDriver.getWorkflowContext().getActiveWorkflow("TestInvalid"));
	}

	/**
	 * Runs the tests in the started application.
	 */
	public static Test suite() {
		return EweWebSetup.createEweWebSetup(new TestSuite(TestProcesses.class));
	}
}
