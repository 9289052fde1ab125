/*
 * JUnit tests for the EWE workflow engine. Almost every test builds a TestDataContainer with a
 * workflow id, a process name, performer mappings and per-activity values, and calls initContext
 * to load the definition. It then starts a process through EWETestHelper and drives it, either
 * step by step through eweDriver worklists or with execTestWFCourse against an expected
 * TestCourse. The nested performer classes are bound to performer ids of the definitions through
 * setPerformerMapping. They report back to the tests through static counters and result fields,
 * which every test shares, so a test resets the fields it checks before starting a process. suite
 * and main hand the class to the shared AbstractEWETest suite setup and to the JUnit text runner.
 */
package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.Logger;
import com.top_logic.basic.StringServices;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.WorkflowServices;
import com.top_logic.extensions.ewe.exception.EWEException;
import com.top_logic.extensions.ewe.i18n.ResourceHelper;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.Worklist;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.Activity;
import com.top_logic.extensions.ewe.model.ActivityPerformer;
import com.top_logic.extensions.ewe.model.Actor;
import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.model.event.StateChangeEvent;
import com.top_logic.extensions.ewe.performer.AbstractPerformer;
import com.top_logic.extensions.ewe.performer.AbstractSubprocessPerformer;
import com.top_logic.extensions.ewe.performer.PerformerContext;
import com.top_logic.extensions.ewe.performer.SetValuePerformer;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.service.PersistencyLayer;
import com.top_logic.model.TLClass;
import com.top_logic.util.Utils;

import java.util.Map;

import junit.framework.Test;
import junit.textui.TestRunner;

import test.com.top_logic.extensions.ewe.EWETestHelper.TestDataContainer;
import test.com.top_logic.extensions.ewe.testUtils.TestCourse;

/**
 * eweDriver, runActivity, execTestWFCourse and abstractEWETestSuite are used unqualified here, so
 * they come from the AbstractEWETest superclass chain.
 */
public class TestWorkflow extends AbstractEWETest {

	
	/**
	 * JUnit creates one instance per test method and passes that method's name through to the
	 * superclass.
	 */
	public TestWorkflow (String aName) {
		super(aName);
    }

	// Disabled: the 'x' prefix keeps JUnit from running this test.
	public void xtestTimeoutPerformer() throws Exception {
		 // Maps the three performer ids of the definition to the nested timeout classes.
		 // initContext ends the chain, after every mapping and the workflow id have been set.
		 TestDataContainer theTDC = new TestDataContainer().
		 	setPerformerMapping("TestAutomaticPerformer",    TestTimeoutPerformer.class).
		 	setPerformerMapping("TestAbsTimeoutPerformer",   TestAbsTimeoutPerformer.class).
		 	setPerformerMapping("TestRelTimeoutPerformer",   TestRelTimeoutPerformer.class).
		 	setWorkflowId("TestTimeoutPerformer").
		 	initContext();

		// The loaded definition is read back first, so the test checks the parsed actor and
		// performer setup before any process exists.
		EWEWorkflow theWF = theTDC.fetchEWEWorkflow();
		Map<String, Actor> theActors = theWF.getActors();
		Actor theActor = theActors.get("Actor");
		assertNotNull("Actor 'Actor' is null.", theActor);
		assertEquals("Actor mapping type wrong.", 0, theActor.getType());
		
		theActor = theActors.get("Daemon");
		assertNotNull("Actor 'Daemon' is null.", theActor);
		assertEquals("Actor mapping type wrong.", 1, theActor.getType());
		
		// Activity A carries three performers: a standard one, an absolute-timeout one and a
		// relative-timeout one. Each is checked for id and type (0, 1 and 2 here) and for
		// executing actor, and the two timeout performers also for their timeout value (2 for
		// absolute, 1 for relative).
		Activity theActivity = theWF.getActivities().get("A");
		
		ActivityPerformer thePerformer = theActivity.getPerformer();	
		assertEquals("Standart performer wrong.", "TestAutomaticPerformer", thePerformer.getId());	
		assertEquals("Standart performer has wrong type.", 0, thePerformer.getType());	
		assertNull("Standard exec actor nut null.", thePerformer.getExecutingActor());
		
		thePerformer = theActivity.getAbsTOPerformer();	
		assertEquals("AbsTO performer wrong.", "TestAbsTimeoutPerformer", thePerformer.getId());	
		assertEquals("AbsTO performer has wrong type.", 1, thePerformer.getType());	
		assertEquals("AbsTO exec actor wrong.", "Daemon", thePerformer.getExecutingActor());
		assertEquals("AbsTO time is wrong.", 2, thePerformer.getTimeout());

		
		thePerformer = theActivity.getRelTOPerformer();	
		assertEquals("RelTO performer wrong.", "TestRelTimeoutPerformer", thePerformer.getId());	
		assertEquals("RelTO performer has wrong type.", 2, thePerformer.getType());	
		assertEquals("RelTO exec actor wrong.", "Daemon", thePerformer.getExecutingActor());
		assertEquals("RelTO time is wrong.", 1, thePerformer.getTimeout());
		
		// Round one: both timeout performers return 3, and both counters start at 0, because the
		// static counters would otherwise keep counts from earlier rounds or tests.
		TestRelTimeoutPerformer.result = 3;
		TestAbsTimeoutPerformer.result = 3;
		TestRelTimeoutPerformer.callCount = 0;	
		TestAbsTimeoutPerformer.callCount = 0;		
		theTDC.setProcessName("TestTimeout");
		// The new process offers only StartActivity at first. getWorklist filters by process id
		// and activity id, with "*" as wildcard for the other string filters.
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
		Worklist theWL = eweDriver.getWorklist(theProcess.getId(), "StartActivity", "*", "*", "*", -1, "*", "*", false);
		WorklistEntry theEntry = theWL.pop();
		assertEquals("Missing start activity.", "StartActivity", theEntry.getWorkflowProcessActivity().getModel().getId());
		// Running StartActivity as root moves the process on, so an entry for A appears.
		runActivity(theEntry, "root", theTDC);
		
		// execute A
		theWL = eweDriver.getWorklist(theProcess.getId(), "A", "*", "*", "*", -1, "*", "*", false);
		theEntry = theWL.pop();
		assertEquals("Missing activity.", "A", theEntry.getWorkflowProcessActivity().getModel().getId());
		
		// assign 'root' to activity
	    theEntry.getWorkflowProcessActivity().setAssigned("root");
	    // Polls once per second for up to 300000 ms (five minutes) until the engine calls the
	    // relative performer in the background. The loop stops on the first call or at the
	    // deadline, and the assertion after it shows which one happened.
	    long timeout = System.currentTimeMillis() + 300000;
	    while (TestRelTimeoutPerformer.callCount == 0 && timeout > System.currentTimeMillis()) {
	        Thread.sleep(1000);
	    }
	    assertEquals("Relative timeout performer not reached.", 1, TestRelTimeoutPerformer.callCount);

	    // The same wait for the absolute performer. It starts after the relative one has fired, so
	    // the two waits add up.
	    timeout = System.currentTimeMillis() + 300000;
	    while (TestAbsTimeoutPerformer.callCount == 0 && timeout > System.currentTimeMillis()) {
	        Thread.sleep(1000);
	    }
	    assertEquals("Relative timeout performer not reached.", 1, TestRelTimeoutPerformer.callCount);
	    assertEquals("Absolute timeout performer not reached.", 1, TestAbsTimeoutPerformer.callCount);
	    // Aborting ends this process before the next round resets the shared counters and result
	    // values.
	    theEntry.getWorkflowProcess().abort();
		
	    // Round two: the relative performer returns 1 and the absolute one returns 3. After the
	    // relative call the test expects A to be completed, an entry for TR, none for TA, and no
	    // call to the absolute performer.
	    TestRelTimeoutPerformer.result = 1;
		TestAbsTimeoutPerformer.result = 3;
		TestRelTimeoutPerformer.callCount = 0;	
		TestAbsTimeoutPerformer.callCount = 0;		
		theTDC.setProcessName("TestTimeout2");
		// This overload takes the workflow id explicitly and reads only the process name from the
		// container.
		theProcess = EWETestHelper.createWorkflow(theWF.getId(), theTDC);
		theWL = eweDriver.getWorklist(theProcess.getId(), "StartActivity", "*", "*", "*", -1, "*", "*", false);
		theEntry = theWL.pop();
		assertEquals("Missing start activity.", "StartActivity", theEntry.getWorkflowProcessActivity().getModel().getId());
		runActivity(theEntry, "root", theTDC);
		
		// execute A
		theWL = eweDriver.getWorklist(theProcess.getId(), "A", "*", "*", "*", -1, "*", "*", false);
		theEntry = theWL.pop();
		assertEquals("Missing activity.", "A", theEntry.getWorkflowProcessActivity().getModel().getId());
	    theEntry.getWorkflowProcessActivity().setAssigned("root");
	
	    // only rel to reached !!!
	    timeout = System.currentTimeMillis() + 300000;
	    while (TestRelTimeoutPerformer.callCount == 0 && timeout > System.currentTimeMillis()) {
	        Thread.sleep(1000);
	    }
	    assertEquals("Relative timeout performer not reached.", 1, TestRelTimeoutPerformer.callCount);

	    assertTrue("Activit A not completed.", theEntry.getWorkflowProcessActivity().isCompleted());
	    
	    // worklist entry for TR
	    theWL = eweDriver.getWorklist(theProcess.getId(), "TR", "*", "*", "*", -1, "*", "*", false);
	    theEntry = theWL.pop();
	    assertEquals("Missing activity.", "TR", theEntry.getWorkflowProcessActivity().getModel().getId());

		// This round expects no absolute call, so this loop normally runs until the full deadline
		// before the checks on TA go on.
		timeout = System.currentTimeMillis() + 300000;
		while (TestAbsTimeoutPerformer.callCount == 0 && timeout > System.currentTimeMillis()) {
			Thread.sleep(1000);
		}
	    
	    theWL = eweDriver.getWorklist(theProcess.getId(), "TA", "*", "*", "*", -1, "*", "*", false);
	    assertTrue("Activity TA reached.", theWL.isEmpty());
	    assertEquals("Absolute timeout performer reached anyway.", 0, TestAbsTimeoutPerformer.callCount);
	    theEntry.getWorkflowProcess().abort();
	    
	    // now the other way
	    TestRelTimeoutPerformer.result = 3;
		TestAbsTimeoutPerformer.result = 1;
		TestRelTimeoutPerformer.callCount = 0;	
		TestAbsTimeoutPerformer.callCount = 0;		
		theTDC.setProcessName("TestTimeout3");
		theProcess = EWETestHelper.createWorkflow(theWF.getId(), theTDC);
		theWL = eweDriver.getWorklist(theProcess.getId(), "StartActivity", "*", "*", "*", -1, "*", "*", false);
		theEntry = theWL.pop();
		assertEquals("Missing start activity.", "StartActivity", theEntry.getWorkflowProcessActivity().getModel().getId());
		runActivity(theEntry, "root", theTDC);
		
		// execute A
		theWL = eweDriver.getWorklist(theProcess.getId(), "A", "*", "*", "*", -1, "*", "*", false);
		theEntry = theWL.pop();
		assertEquals("Missing activity.", "A", theEntry.getWorkflowProcessActivity().getModel().getId());
	  	theEntry.getWorkflowProcessActivity().setAssigned("root");
	
	    // both are reached
	    timeout = System.currentTimeMillis() + 300000;
	    // The two waits run one after the other. The relative performer is awaited first, matching
	    // its shorter configured timeout.
	    while (TestRelTimeoutPerformer.callCount == 0 && timeout > System.currentTimeMillis()) {
	        Thread.sleep(1000);
	    }
	    timeout = System.currentTimeMillis() + 300000;
		while (TestAbsTimeoutPerformer.callCount == 0 && timeout > System.currentTimeMillis()) {
			Thread.sleep(1000);
		}

		assertTrue("Activit A not completed.", theEntry.getWorkflowProcessActivity().isCompleted());
	    
	    theWL = eweDriver.getWorklist(theProcess.getId(), "TR", "*", "*", "*", -1, "*", "*", false);
	    assertTrue("Activity TR reached.", theWL.isEmpty());
	    
	    // worklist entry for TA
	    theWL = eweDriver.getWorklist(theProcess.getId(), "TA", "*", "*", "*", -1, "*", "*", false);
	    theEntry = theWL.pop();
	    assertEquals("Missing activity.", "TA", theEntry.getWorkflowProcessActivity().getModel().getId());
	     
	    assertEquals("Absolute timeout performer not reached.", 1, TestAbsTimeoutPerformer.callCount);
	    assertEquals("Relative timeout performer not reached.", 1, TestRelTimeoutPerformer.callCount);
	    theEntry.getWorkflowProcess().abort();
	}
	
	/**
	 * Two definitions share the workflow id TestVersionHandling, as versions 1.0 and 2.0. Their
	 * courses differ only in the middle activity (A or B), so a course run shows which version a
	 * new process was created from.
	 */
	public void testVersionAndParameterHandling() throws Exception {
		TestCourse theCourse1 = new TestCourse(new Object[] {"StartActivity", "A", "EndActivity"});
		TestCourse theCourse2 = new TestCourse(new Object[] {"StartActivity", "B", "EndActivity"});
		
		TestDataContainer theTDC1 = new TestDataContainer().
			setWorkflowDefinitionFileName("test/data/workflow/TestVersionHandling_1.tlw").
			setWorkflowId("TestVersionHandling").
			setWorkflowVersion("1.0").
			setProcessName("TestVersion1").
			setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root");

		TestDataContainer theTDC2 = new TestDataContainer().
			setWorkflowDefinitionFileName("test/data/workflow/TestVersionHandling_2.tlw").
			setWorkflowId("TestVersionHandling").
			setWorkflowVersion("2.0").
			setProcessName("TestVersion2").
			setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root");

		// Loading a definition makes its version the running one, so after the second load 2.0 is
		// running until the version is set back.
		theTDC1.initContext();
		assertEquals("Running version not 1.0 after initial load", "1.0", EWEDriver.getWorkflowContext().getRunningWorkflowVersion("TestVersionHandling"));
		theTDC2.initContext();
		assertEquals("Running version not 2.0 after initial load", "2.0", EWEDriver.getWorkflowContext().getRunningWorkflowVersion("TestVersionHandling"));		
		// Sets the current version back to 1.0 through the workflow context. The commit runs
		// before the check, so getRunningWorkflowVersion reads the committed setting.
		EWEDriver.getWorkflowContext().setCurrentWorkflowVersion("TestVersionHandling", "1.0");
		EWEConfiguration.getInstance().getKnowledgeBase().commit();
		assertEquals("Running version not 1.0 after reset of version", "1.0", EWEDriver.getWorkflowContext().getRunningWorkflowVersion("TestVersionHandling"));		
		// Created by workflow id alone, so the process takes the running version 1.0 and must
		// follow the course through A.
		WorkflowProcess theProcess1 = EWETestHelper.createWorkflow("TestVersionHandling", theTDC1.getProcessName());
		execTestWFCourse(theProcess1, theTDC1, theCourse1);
		
		// Switches to 2.0 through the WorkflowServices facade instead of the context, so both ways
		// of setting the version are exercised.
		WorkflowServices.setCurrentWorkflowVersion("TestVersionHandling", "2.0");		
		EWEConfiguration.getInstance().getKnowledgeBase().commit();
		assertEquals("Running version not 2.0 after reset of version", "2.0", EWEDriver.getWorkflowContext().getRunningWorkflowVersion("TestVersionHandling"));		
		WorkflowProcess theProcess2 = EWETestHelper.createWorkflow("TestVersionHandling", theTDC2.getProcessName());
		execTestWFCourse(theProcess2, theTDC2, theCourse2);
		
		// now test the input and output parameters
		
		// version 1.0
		Activity theActivity = theProcess1.getModel().getActivities().get("ParameterTest");
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inS_1.0"), "ParameterString");
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inB_1.0"), "ParameterBoolean");
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inO_1.0"), "ParameterObject");
		assertEquals("local actor not ok.",     theActivity.getInputParameterLocal("actorIn_1.0"), "Actor");

		// version 2.0
		theActivity = theProcess2.getModel().getActivities().get("ParameterTest");
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inS_2.0"), "ParameterString");
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inB_2.0"), "ParameterBoolean");
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inO_2.0"), "ParameterObject");
		assertEquals("local actor not ok.",     theActivity.getInputParameterLocal("actorIn_2.0"), "Actor");
	}
	
	public void testPerformerPropertiesHandling() throws Exception  {
		// Only the definition's own performers are used, so no mapping to a nested class is set.
		TestDataContainer theTDC = new TestDataContainer().
			setWorkflowId("TestPerformerPropertiesHandling").
			setProcessName("TestPerfProp").
			initContext();
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
		Activity theActivity = theProcess.getModel().getActivities().get("ParameterTest");
		
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inS_1.0"), "ParameterString");
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inB_1.0"), "ParameterBoolean");
		assertEquals("local parameter not ok.", theActivity.getInputParameterLocal("inO_1.0"), "ParameterObject");
		assertEquals("local actor not ok.",     theActivity.getInputParameterLocal("actorIn_1.0"), "Actor");

		String theId;
		// The standard performer "std" maps perfIn to ParameterBoolean and perfOut to
		// ParameterString. The timeout performer "time" maps them the other way round, so a mix-up
		// between the two performers' parameter lists fails an assertion.
		ActivityPerformer theStdPerf = theActivity.getPerformer();
		
		// standard performer
		assertEquals("Wrong standard performer.", "std", theStdPerf.getId());	
		// test input parameters	
		theId = theStdPerf.getInputParameterLocal("perfIn");
		assertEquals("The input parameter name is wrong.", "ParameterBoolean", theId);
		// test output parameters
		theId = theStdPerf.getOutputParameterLocal("perfOut");
		assertEquals("The input parameter name is wrong.", "ParameterString", theId);

		// timeout performer instance
		ActivityPerformer theTOPerf = theActivity.getAbsTOPerformer();	
		assertEquals("Wrong timeout performer.", "time", theTOPerf.getId());	
		// test input parameters			
		theId = theTOPerf.getInputParameterLocal("perfIn");
		assertEquals("The input parameter name is wrong.", "ParameterString", theId);
		// test output parameters
		theId = theTOPerf.getOutputParameterLocal("perfOut");
		assertEquals("The input parameter name is wrong.", "ParameterBoolean", theId);
	}
	
   /** 
     * Test metaattributes support within EWE
     */
    public void testMetaAttribute () throws Exception {
    	TestDataContainer theTDC = new TestDataContainer().
			setWorkflowId("TestMetaAttributes").
			setProcessName("TestMetaAttribute").
			initContext();
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
		WorkflowInstance theWFI = theProcess.getWorkflowInstance();
		// The instance type takes its name from the workflow id and the version with '.' turned
		// into '_' ("1.0" becomes "1_0"), and it must declare the attribute stringAttribute.
		TLClass type = theWFI.tType();
		assertEquals("TestMetaAttributes_1_0", type.getName());
		assertNotNull(type.getPart("stringAttribute"));
		innerResourceHelperTest(theProcess);
	}

	/**
	 * Every ResourceHelper lookup is expected to give an empty string: for the actor by process,
	 * for a null element, for the actor "Actor" and for StartActivity. A null element must
	 * therefore return an empty name and description rather than fail.
	 */
	private void innerResourceHelperTest(WorkflowProcess aProcess) {
		EWEWorkflow workflow  = aProcess.getModel();
		
		assertTrue(StringServices.isEmpty(ResourceHelper.getActorName(aProcess, "Actor")));
		assertTrue(StringServices.isEmpty(ResourceHelper.getNameFor(workflow, null)));
		assertTrue(StringServices.isEmpty(ResourceHelper.getDescriptionFor(workflow, null)));
		assertTrue(StringServices.isEmpty(ResourceHelper.getNameFor(workflow, workflow.getActors().get("Actor"))));
		assertTrue(StringServices.isEmpty(ResourceHelper.getDescriptionFor(workflow, workflow.getActors().get("Actor"))));
		
		assertTrue(StringServices.isEmpty(ResourceHelper.getNameFor(workflow, workflow.getActivities().get("StartActivity"))));
		assertTrue(StringServices.isEmpty(ResourceHelper.getDescriptionFor(workflow, workflow.getActivities().get("StartActivity"))));
	}

	public void testSimple() throws Exception {
		// The simplest linear course. ANY_ACTIVITY with ANY_COUNT assigns root to every activity
		// on every visit, so the course can complete each step.
		TestCourse theCourse = new TestCourse(new Object[] {"StartActivity", "A", "EndActivity"});
		TestDataContainer theTDC = new TestDataContainer()
			.setWorkflowId("TestSimple")
			.setProcessName("TestSimple")			
			.setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root")
			.initContext();
		
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
		execTestWFCourse(theProcess, theTDC, theCourse);
	}
	
  /**
     * Tests split and join transitions.
     */
    public void testSplitJoinTrans () throws Exception {
		// A nested array describes parallel branches. After A the process splits into a branch
		// running L1 then B and a branch running only L2, and both join again before D.
		TestCourse theCourse = new TestCourse(new Object[] {"StartActivity", "A", 
	        		new Object[] { new Object[] {"L1", "B"}, new Object[] {"L2"}}, 
	        		"D", 
	        	    "EndActivity"});
		TestDataContainer theTDC = new TestDataContainer().
			setWorkflowId("TestSplitJoin").
			setProcessName("TestSplitJoin").
			setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root").
			initContext();
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
		execTestWFCourse(theProcess, theTDC, theCourse);
		// An optional step before the branches gives way to the branch that takes the activity.
		theCourse = new TestCourse(new Object[] {"StartActivity", "A*",
			new Object[] { new Object[] {"L1", "B"}, new Object[] {"L2"}}, "D", "EndActivity"});
		// A second process from the same container, now expecting the course with "A*" before the
		// same split.
		execTestWFCourse(EWETestHelper.createWorkflow(theTDC), theTDC, theCourse);
    }
    
    public void testAutoActivityInvocation() throws Exception {
		// One branch runs B three times and then C, while the other branch runs the automatic
		// activity "Auto+". Both meet again at D.
		TestCourse theCourse = new TestCourse(new Object[] {"StartActivity", "A", 
	        		new Object[] { new Object[] {"B", "B", "B", "C"}, new Object[] {"Auto+"}}, 
	        		"D", 
	        	    "EndActivity"});
		// Maps the ids used by the definition to the engine's SetValuePerformer and to the three
		// nested test performers below.
		TestDataContainer theTestData = new TestDataContainer().
			setPerformerMapping("SetValuePerformer",                          SetValuePerformer.class).
			setPerformerMapping("IncrementAttributeTestPerformer",            IncrementAttributeTestPerformer.class).
			setPerformerMapping("IncrementAttributeAndWaitTestPerformer",     IncrementAttributeAndWaitTestPerformer.class).
			setPerformerMapping("CommitActivityPerformer",                    CommitActivityTestPerformer.class).
			setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root").
			setWorkflowId("TestAutoActivityInvocation").
			setProcessName("TestAutoActivityInvocation").
			initContext();
		
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTestData);
		execTestWFCourse(theProcess, theTestData, theCourse);
		// test that the attribute is incremented by performers
		assertTrue(((Number) theProcess.getWorkflowInstance().getValue("attB")).intValue() > 0);
    }    

    /** 
     * Tests loop transitions.
     */
    public void testLoopTrans () throws Exception {
		// B and L alternate four times before C, so the loop transition must be taken exactly four
		// times. Leaving the loop earlier or later breaks the course.
		TestCourse theCourse = new TestCourse(new Object[] {"StartActivity", "A", "B", "L", "B", "L", "B", "L", "B", "L", "B", "C", "EndActivity"});
		TestDataContainer theTDC = new TestDataContainer().
		    setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root").
		    setPerformerMapping("SetValuePerformer", SetValuePerformer.class).
		    setPerformerMapping("IncrementAttributeTestPerformer", IncrementAttributeTestPerformer.class).
		    setWorkflowId("TestLoopTransition").
			setProcessName("TestLoop").
			initContext();
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
		execTestWFCourse(theProcess, theTDC, theCourse);
    }

    /** 
     * Tests the stop-, resume- and abort- semantik together with the corresponding {@link com.top_logic.extensions.ewe.model.WorkflowProcessActivity#setAssigned(String)} and 
     * {@link com.top_logic.extensions.ewe.model.WorkflowProcessActivity#setUnassigned()} methods.
     */
    public void testStopResumeAbort() throws Exception {
		// The knowledge base is committed after stop, resume and the final unassignment, so each
		// state change is stored before the next assertions rely on it.
		KnowledgeBase kb = PersistencyLayer.getKnowledgeBase();

		TestDataContainer theTDC = new TestDataContainer().
		    setWorkflowId("TestStopAbort").
		    setProcessName("TestSimple").
			setPerformerMapping("abortPerformer", AbortPerformer.class).
			initContext();
    	
		WorkflowProcess theWP = EWETestHelper.createWorkflow(theTDC);
		// A new process starts in state 0. Its first agenda activity is used for every assign and
		// unassign check that follows.
		assertEquals("Initial State not ok.", 0, theWP.getState());
		WorkflowProcessActivity theWPA = theWP.getAgenda().iterator().next();
		assertTrue("Could not lock activity.", theWPA.setAssigned("TestAsignee"));
		assertTrue("Could not unlock activity.", theWPA.setUnassigned());
		// resume on a process that is running, not stopped, must return false.
		assertFalse("Could resume running process.", theWP.resume());
		theWP.stop();
		kb.commit();
		// While the process is stopped, both setAssigned and setUnassigned must refuse and return
		// false.
		assertFalse("Could lock activity.", theWPA.setAssigned("TestAsignee"));
		assertFalse("Could not unlock activity.", theWPA.setUnassigned());
		theWP.resume();
		kb.commit();
		assertTrue("Could not lock activity after resume.", theWPA.setAssigned("TestAsignee"));
		assertTrue("Could not unlock activity after resume.", theWPA.setUnassigned());
		kb.commit();
		// The counter is reset just before abort, because the assertion after it requires exactly
		// one call of the abort performer.
		AbortPerformer.callCount = 0;
		theWP.abort();
		assertEquals("Abortperformer not executed.", 1, AbortPerformer.callCount);
		// After abort, assignment, unassignment and resume must all return false.
		assertFalse("Could lock activity after abort.", theWPA.setAssigned("TestAsignee"));
		assertFalse("Could not unlock activity after abort.", theWPA.setUnassigned());
		assertFalse("Could resume aborted process", theWP.resume());
	}
	
	public void testFatalHandling() throws Exception {
		TestDataContainer theTDC = new TestDataContainer().
			setWorkflowId("TestFatalTrans").
			setProcessName("TestFatal").
			setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root").
			setPerformerMapping("testAbortPerformer", AbortPerformer.class).
			setPerformerMapping("testFatalPerformer", FatalPerformer.class).
			initContext();
		// Both counters are static, so they are reset before the process is created. Otherwise
		// calls from earlier tests would count.
		AbortPerformer.callCount = 0;
		FatalPerformer.callCount = 0;

		WorkflowProcess theWP = EWETestHelper.createWorkflow(theTDC);
		assertEquals("Initial State not ok.", 0, theWP.getState());
		// With every filter on "*", the new process must offer exactly one entry, the start
		// activity.
		Worklist theWorklist = eweDriver.getWorklist(theWP.getId(), "*", "*", "*", "*", -1, "*", "*", false);
		assertEquals("Initial agenda has wrong size.", 1,theWorklist.getWorklistEntries().size());
		WorklistEntry theEntry = theWorklist.pop();
		theEntry.getWorkflowProcessActivity().setAssigned("root");
		// Committing the start entry moves the process on to A without going through
		// executeActivity.
		eweDriver.commitWorklistEntry(theEntry.getWorkflowProcessActivity());
		theWorklist = eweDriver.getWorklist(theWP.getId(), "A", "*", "*", "*", -1, "*", "*", false);
		assertEquals("Worklist 'A' has wrong size.", 1,theWorklist.getWorklistEntries().size());
		theEntry = theWorklist.pop();
		theEntry.getWorkflowProcessActivity().setAssigned("root");
		// Runs A's performer with an empty PerformerContext as root. FatalPerformer returns
		// RESULT_FATAL, yet the abort performer is not called and the process still offers B.
		eweDriver.executeActivity(theEntry, new PerformerContext(), "root");
		assertEquals("Fatal performer has wron count.", 1, FatalPerformer.callCount);
		assertEquals("Abort performer has wron count.", 0, AbortPerformer.callCount);
		theWorklist = eweDriver.getWorklist(theWP.getId(), "B", "*", "*", "*", -1, "*", "*", false);
		assertEquals("Worklist 'B' has wrong size.", 1,theWorklist.getWorklistEntries().size());
		theEntry = theWorklist.pop();
		theEntry.getWorkflowProcessActivity().setAssigned("root");
		// A second fatal result at B must leave the process in state 3.
		eweDriver.executeActivity(theEntry, new PerformerContext(), "root");
		assertEquals("Fatal performer has wron count.", 2, FatalPerformer.callCount);
		assertEquals("Process has wrong state.", 3, theEntry.getWorkflowProcess().getState());
	}

	public void testEventHandling() throws Exception {
		// Only loads the TestSubprocessWorkflow definition and creates no process, so the test
		// passes as long as initContext succeeds.
		new TestDataContainer().
			setWorkflowId("TestSubprocessWorkflow").
			setProcessName("TestSubprocessWorkflow").
			setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root").
			initContext();
	}

	/**
	 * Starts five subprocesses, unless the starter activity still has running subprocesses,
	 * in which case a retry is requested. Counts the state change events it receives.
	 */
	public static class SubprocessPerformer extends AbstractSubprocessPerformer {
		/**
		 * Static and never reset in this class, so it counts events across every subprocess and
		 * test in the JVM.
		 */
		static int eventCount = 0;
		/* (non-Javadoc)
		 * @see com.top_logic.extensions.ewe.performer.Performer#perform(com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry, com.top_logic.extensions.ewe.model.ActivityPerformer, com.top_logic.extensions.ewe.performer.PerformerContext)
		 */
		public int perform(WorklistEntry aWLE, ActivityPerformer anActivityPerformer, PerformerContext aPerformerContext) {
			WorkflowProcessActivity theStarterActivity = aWLE.getWorkflowProcessActivity();
			try {
				// Asking whether subprocesses of this starter are still running comes first, so a
				// repeated call starts no new batch while an earlier one is still active.
				if (aWLE.getWorkflowInstance().hasRunningSubprocesses(theStarterActivity)) {
					return RESULT_NOT_YET;
				}
				for (int i = 0; i < 5; i++) {
					// An EWEException from any start leads to RESULT_FATAL. Subprocesses started
					// earlier in the loop are not rolled back here.
					startSubprocess(aWLE, aPerformerContext);
				}
				return RESULT_DONE;
			} catch (EWEException ewex) {
				return RESULT_FATAL;
			}
				
		}

		/* (non-Javadoc)
		 * @see com.top_logic.extensions.ewe.performer.Performer#handleStateChangeEvent(com.top_logic.extensions.ewe.wrap.WorkflowInstance, com.top_logic.extensions.ewe.model.event.StateChangeEvent, com.top_logic.extensions.ewe.model.WorkflowProcessActivity)
		 */
		public boolean handleStateChangeEvent(
			WorkflowInstance aReceiver,
			StateChangeEvent anEvent,
			WorkflowProcessActivity aStarterActivity) {
				// Counts each event it receives and returns true for every one of them.
				eventCount++;
				return true;
		}

	}
    
	public static class AbortPerformer extends AbstractPerformer {
		/**
		 * Counts its calls and always returns RESULT_DONE. testStopResumeAbort and
		 * testFatalHandling read the counter after resetting it.
		 */
		static int callCount = 0;

		public int perform(WorklistEntry anEntry,
				ActivityPerformer anActivityPerformer,
				PerformerContext aContext) {
			callCount++;
			return RESULT_DONE;
		}

	}

	public static class FatalPerformer extends AbstractPerformer {
		/**
		 * Counts its calls and always returns RESULT_FATAL, so every activity it performs fails.
		 */
		static int callCount = 0;

		public int perform(WorklistEntry anEntry,
				ActivityPerformer anActivityPerformer,
				PerformerContext aContext) {
			callCount++;
			return RESULT_FATAL;
		}
	}
	
	public static class TestTimeoutPerformer extends AbstractPerformer {
		/**
		 * Bound as the standard performer "TestAutomaticPerformer" of activity A. Its counter is
		 * never read by the tests.
		 */
		static int callCount = 0;

		public int perform(WorklistEntry anEntry,
				ActivityPerformer anActivityPerformer,
				PerformerContext aContext) {
			callCount++;
			return RESULT_DONE;
		}
	}

	public static class TestAbsTimeoutPerformer extends AbstractPerformer {
		/**
		 * callCount and result are static and set by the timeout test before each round. result
		 * starts at 1 and is returned unchanged by perform.
		 */
		static int callCount = 0;
		static int result = 1;

		public int perform(WorklistEntry anEntry,
				ActivityPerformer anActivityPerformer,
				PerformerContext aContext) {
			callCount++;
			return result;
		}

	}

	public static class TestRelTimeoutPerformer extends AbstractPerformer {
		/**
		 * Same layout as the absolute variant. The test reads callCount and sets result per round.
		 */
		static int callCount = 0;
		static int result = 1;

		public int perform(WorklistEntry anEntry,
				ActivityPerformer anActivityPerformer,
				PerformerContext aContext) {
			callCount++;
			return result;
		}

	}

	public static class IncrementAttributeTestPerformer extends AbstractPerformer {		
		/**
		 * Empty constructor for tests.
		 */
		public IncrementAttributeTestPerformer() {
			super();
		}

		/* (non-Javadoc)
		 * @see com.top_logic.extensions.ewe.performer.Performer#perform(com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry, com.top_logic.extensions.ewe.model.ActivityPerformer, com.top_logic.extensions.ewe.performer.PerformerContext)
		 */
		public int perform(WorklistEntry wle, ActivityPerformer performer, PerformerContext context) {
			try {
				WorkflowInstance wfi = wle.getWorkflowInstance();
				// The attribute name comes from the performer's "attribute" input parameter. When
				// the performer does not define it, the activity's own parameter of that name is
				// used.
				String attributeName = performer.getInputParameterLocal("attribute");
				if (attributeName == null) {
					attributeName = wle.getWorkflowProcessActivity().getModel().getInputParameterLocal("attribute");
				}
				// The value must be a Long. A non-Long value, a null value (unboxed by ++) or an
				// unresolvable path throws, and the catch turns that into RESULT_FATAL. Example:
				// attB 0 becomes 1.
				Long value = (Long) Utils.getValueByPath(attributeName, wfi);
				Utils.setValueByPath(attributeName, wfi, ++value);
				return RESULT_DONE;
			} catch (Exception e) {
				return RESULT_FATAL;
			}
		}
	}

	public static class IncrementAttributeAndWaitTestPerformer extends AbstractPerformer {		
		/* (non-Javadoc)
		 * @see com.top_logic.extensions.ewe.performer.Performer#perform(com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry, com.top_logic.extensions.ewe.model.ActivityPerformer, com.top_logic.extensions.ewe.performer.PerformerContext)
		 */
		public int perform(WorklistEntry wle, ActivityPerformer performer, PerformerContext context) {
			// Increments the attribute like IncrementAttributeTestPerformer, but returns
			// RESULT_NOT_YET, so the activity stays open and each further call raises the value
			// again.
			try {
				WorkflowInstance wfi = wle.getWorkflowInstance();
				String attributeName = performer.getInputParameterLocal("attribute");
				if (attributeName == null) {
					attributeName = wle.getWorkflowProcessActivity().getModel().getInputParameterLocal("attribute");
				}
				Long value = (Long) Utils.getValueByPath(attributeName, wfi);
				Utils.setValueByPath(attributeName, wfi, ++value);
				return RESULT_NOT_YET;
			} catch (Exception e) {
				return RESULT_FATAL;
			}
		}
	}
	
	public static class CommitActivityTestPerformer extends AbstractPerformer {	  
		/* (non-Javadoc)
		 * @see com.top_logic.extensions.ewe.performer.Performer#perform(com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry, com.top_logic.extensions.ewe.model.ActivityPerformer, com.top_logic.extensions.ewe.performer.PerformerContext)
		 */
		public int perform(WorklistEntry wle, ActivityPerformer performer, PerformerContext aContext) {
			// The "activityId" parameter (from the performer, or else from the activity) names an
			// instance attribute. That attribute holds the id of the activity to mark completed.
			try {
				WorkflowInstance wfi = wle.getWorkflowInstance();
				String attributeName = performer.getInputParameterLocal("activityId");
				if (attributeName == null) {
					attributeName = wle.getWorkflowProcessActivity().getModel().getInputParameterLocal("activityId");
				}
				String value = (String) Utils.getValueByPath(attributeName, wfi);
				// If no activity has that id, pa is null and setCompleted throws. The catch then
				// reports RESULT_FATAL.
				WorkflowProcessActivity pa = wle.getWorkflowProcess().getActivity(value);
    	        pa.setCompleted();
				return RESULT_DONE;
			} catch (Exception e) {
				return RESULT_FATAL;
			}
		}
	}
	
    /**
     * abstractEWETestSuite builds the suite for this class with the shared setup of the EWE tests.
     */
    public static Test suite () {
        return abstractEWETestSuite(TestWorkflow.class);
    }
    
	/**
	 * Sends log output to stdout and runs the suite in the JUnit text runner, for starting the
	 * tests without an IDE.
	 */
	public static void main(String[] args) {
		Logger.configureStdout();
		TestRunner.run(suite());
	}

}
