package test.com.top_logic.extensions.ewe.engine;

import com.top_logic.basic.xml.DOMUtil;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.engine.simple.SimpleEngine;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.wrap.Workflow;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.knowledge.wrap.person.Person;
import com.top_logic.util.TLContext;

import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;

import junit.framework.Test;

import org.w3c.dom.Document;

import test.com.top_logic.extensions.ewe.AbstractEWETest;
import test.com.top_logic.extensions.ewe.EWETestHelper;
import test.com.top_logic.extensions.ewe.EWETestUtils;

/**
 * Testcase to test the {@link SimpleEngine}.
 * The <code>root</code> user is assigned to all activities, so the engine should find always
 * the root user as responsible.
 */
public class TestSimpleEngine extends AbstractEWETest {

	/** Name prefix of the process, which should use mode 'Linear'. */
	private static final String WORKFLOW_LINEAR = "TestSimpleLinearWorkflow";
	
	/** Name prefix of the process, which should use mode 'Parallel'. */
	private static final String WORKFLOW_PARALLEL = "TestSimpleParallelWorkflow";
	
	/** Name prefix of the process, which should use mode 'Split'. */
	private static final String WORKFLOW_SPLIT = "TestSimpleXorWorkflow";
	
	/** Name prefix of the process, which should use mode 'Complex'. */
	private static final String WORKFLOW_COMPLEX = "TestSimpleComplexWorkflow";

	/** Name of the attribute 'boolean'. */
	private static final String ATTRIBUTE_BOOLEAN = "aBoolean";
	
	/** Name of the attribute 'number'. */
	private static final String ATTRIBUTE_NUMBER = "aNumber";

	/** The former user, which should be restored after the testcase. */
	private Person _formerUser;
	
	/**
	 * Create a new {@link TestSimpleEngine} with the given name.
	 * @param name Name of the testcase.
	 */
	public TestSimpleEngine(String name){
		super(name);
	}
	
	/**
	 * Method called before each test case; only test specific initialization
	 * takes place, not global either in the application or the session.
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception{
		super.setUp();
		
		// Login at the system.
		Person theUserToSet = EWETestUtils.getTestUser();
		// Keep the current person so tearDown can restore it. Otherwise later tests would run as
		// the test user.
		TLContext theTLC = TLContext.getContext();
		this._formerUser = theTLC.getCurrentPersonWrapper();
		theTLC.setCurrentPerson(theUserToSet);
	}
	
	/**
	 * Method called after each test case; only test specific release takes place.
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception{

		// Logout
		TLContext theTLC = TLContext.getContext();
		// Undo in reverse order of setUp: restore the person first, then the superclass cleanup.
		theTLC.setCurrentPerson(this._formerUser);
		
		super.tearDown();
	}
	
	/**
	 * Test the method {@link SimpleEngine#canHandle(Document)}.
	 * @throws Exception 
	 */
	public void testCanHandle() throws Exception{
		// Workflow with mode 'Linear'
		DocumentBuilder builder = DOMUtil.newDocumentBuilder();
		// The paths are relative, so this test depends on the working directory it is started
		// from.
		Document theDocument = builder.parse("test/data/workflow/TestSimpleLinearWorkflow.tlw");
		assertTrue(SimpleEngine.canHandle(theDocument));
		
		// Workflow with mode 'Parallel'
		theDocument = builder.parse("test/data/workflow/TestSimpleParallelWorkflow.tlw");
		assertTrue(SimpleEngine.canHandle(theDocument));
		
		// Workflow with mode 'Xor'
		theDocument = builder.parse("test/data/workflow/TestSimpleXorWorkflow.tlw");
		assertTrue(SimpleEngine.canHandle(theDocument));
		
		//Complex Workflow
		theDocument = builder.parse("test/data/workflow/TestSimpleComplexWorkflow.tlw");
		assertTrue(SimpleEngine.canHandle(theDocument));
	}
	
	/**
	 * Testcase to test the process mode <code>a</code>:<br>
	 * <centerb>A -> B</centerb>
	 * @throws Exception 
	 */
	public void testSimpleEngineLinear() throws Exception{
		
		// The finally block rolls back everything this test created in the knowledge base, even
		// when an assertion fails. The next test then starts without these processes.
		try {
			// Create the workflow
			EWETestHelper.TestDataContainer theTDC = new EWETestHelper.TestDataContainer().setWorkflowId("TestSimpleLinearWorkflow").setProcessName("TestMode-Linear")
						.setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root")
						.initContext();
			WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
			
			// Check some settings
			Workflow theWorkflow = theProcess.getModel().getWorkflow();
			// The "simple" rules type shows this process is driven by the SimpleEngine under test.
			assertEquals("simple",theWorkflow.getRulesType());
			
			// Workflow is stopped, so no active activities should exists
			assertTrue(theProcess.getEngine().getRunnableActivities().isEmpty());
			
			// 1. Complete the StartActivity, check the activities following
			String[] theNextActivities = {"A"};
			this.checkDefaultActivities(theProcess,"StartActivity",theNextActivities);
			this.checkRunnableActivities(theProcess,"StartActivity",theNextActivities);
			// The last argument is the number of activities that completing must add to the
			// agenda.
			this.completeActivity(theProcess,"StartActivity",1);
			
			// 2. Now no successor of the EndActivity are valid, i.e. should be empty
			this.checkDefaultActivities(theProcess,"EndActivity",null);
			this.checkRunnableActivities(theProcess,"EndActivity",null);
			
			// 3. Check the following activities of A
			theNextActivities = new String[]{"B"};
			this.checkDefaultActivities(theProcess,"A",theNextActivities);
			this.checkRunnableActivities(theProcess,"A",theNextActivities);
			
			// 4. Check the following activities of B
			theNextActivities = new String[]{"EndActivity"};
			this.checkDefaultActivities(theProcess,"B",theNextActivities);
			this.checkRunnableActivities(theProcess,"B",theNextActivities);
			
			// 5. Complete activity A
			this.completeActivity(theProcess,"A",1);
			
			// 6. Check that nothing has changed at the next activities
			theNextActivities = new String[]{"EndActivity"};
			this.checkDefaultActivities(theProcess,"B",theNextActivities);
			this.checkRunnableActivities(theProcess,"B",theNextActivities);
			
			// 7. Complete activity B
			this.completeActivity(theProcess,"B",1);
			
			// 8. Now no successor of the EndActivity are valid, i.e. should be empty
			this.checkDefaultActivities(theProcess,"EndActivity",null);
			this.checkRunnableActivities(theProcess,"EndActivity",null);
		}
		finally {
			EWEConfiguration.getInstance().getKnowledgeBase().rollback();
		}
	}
	
	/**
	 * Testcase to test the process mode <code>a</code>:<br>
	 * <pre>
	 *   +--> [B1] --+
	 *  /            |
	 * A ---> [B2] --+--> C
	 *  \            |
	 *   +--> [B3] --+
	 * </pre>
	 * @throws Exception 
	 */
	public void testSimpleEngineParallel() throws Exception{
		
		try {
			// Create the workflow
			EWETestHelper.TestDataContainer theTDC = new EWETestHelper.TestDataContainer().setWorkflowId("TestSimpleParallelWorkflow").setProcessName("TestMode-Parallel")
						.setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root")
						.initContext();
			WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
			
			// Check some settings
			Workflow theWorkflow = theProcess.getModel().getWorkflow();
			assertEquals("simple",theWorkflow.getRulesType());
			
			// Workflow is stopped, so no active activities should exists
			assertTrue(theProcess.getEngine().getRunnableActivities().isEmpty());
			
			// 1. Complete the StartActivity, check the activities following
			String[] theNextActivities = {"A"};
			this.checkDefaultActivities(theProcess,"StartActivity",theNextActivities);
			this.checkRunnableActivities(theProcess,"StartActivity",theNextActivities);
			this.completeActivity(theProcess,"StartActivity",1);
			
			// 2. Now no successor of the EndActivity are valid, i.e. should be empty
			this.checkDefaultActivities(theProcess,"EndActivity",null);
			this.checkRunnableActivities(theProcess,"EndActivity",null);
			
			// 3. Check the following activities of A: Here should be 3 valid successors (parallel)
			theNextActivities = new String[]{"B1","B2","B3"};
			this.checkDefaultActivities(theProcess,"A",theNextActivities);
			this.checkRunnableActivities(theProcess,"A",theNextActivities);
			
			// 4. Check the following activities of B1
			theNextActivities = new String[]{"C"};
			this.checkDefaultActivities(theProcess,"B1",theNextActivities);
			this.checkRunnableActivities(theProcess,"B1",theNextActivities);

			// 5. Check the following activities of B2
			this.checkDefaultActivities(theProcess,"B2",theNextActivities);
			this.checkRunnableActivities(theProcess,"B2",theNextActivities);

			// 6. Check the following activities of B3
			this.checkDefaultActivities(theProcess,"B3",theNextActivities);
			this.checkRunnableActivities(theProcess,"B3",theNextActivities);
			
			// 7. Complete activity A, three successors should be added
			this.completeActivity(theProcess,"A",3);
			
			theNextActivities = new String[]{"C"};
			this.checkDefaultActivities(theProcess,"B1",theNextActivities);
			this.checkRunnableActivities(theProcess,"B1",theNextActivities);

			// 8. Check the following activities of B2
			this.checkDefaultActivities(theProcess,"B2",theNextActivities);
			this.checkRunnableActivities(theProcess,"B2",theNextActivities);

			// 9. Check the following activities of B3
			this.checkDefaultActivities(theProcess,"B3",theNextActivities);
			this.checkRunnableActivities(theProcess,"B3",theNextActivities);
			
			// 10. Complete B1, one successor will be added
			this.completeActivity(theProcess,"B1",1);
			
			theNextActivities = new String[]{"C"};
			this.checkDefaultActivities(theProcess,"B1",theNextActivities);
			this.checkRunnableActivities(theProcess,"B1",theNextActivities);

			// 11. Check the following activities of B2
			this.checkDefaultActivities(theProcess,"B2",theNextActivities);
			this.checkRunnableActivities(theProcess,"B2",theNextActivities);

			// 12. Check the following activities of B3
			this.checkDefaultActivities(theProcess,"B3",theNextActivities);
			this.checkRunnableActivities(theProcess,"B3",theNextActivities);

			// 13. Complete B2, one successor will be added
			this.completeActivity(theProcess,"B2",1);
			
			theNextActivities = new String[]{"C"};
			this.checkDefaultActivities(theProcess,"B1",theNextActivities);
			this.checkRunnableActivities(theProcess,"B1",theNextActivities);

			// 14. Check the following activities of B2
			this.checkDefaultActivities(theProcess,"B2",theNextActivities);
			this.checkRunnableActivities(theProcess,"B2",theNextActivities);

			// 15. Check the following activities of B3
			this.checkDefaultActivities(theProcess,"B3",theNextActivities);
			this.checkRunnableActivities(theProcess,"B3",theNextActivities);

			// 16. Complete B3, one successor will be added
			this.completeActivity(theProcess,"B3",1);
			
			// Only after all three B branches are completed is C checked for its successor.
			theNextActivities = new String[]{"EndActivity"};
			this.checkDefaultActivities(theProcess,"C",theNextActivities);
			this.checkRunnableActivities(theProcess,"C",theNextActivities);

		}
		finally {
			EWEConfiguration.getInstance().getKnowledgeBase().rollback();
		}
	}
	
	/**
	 * Testcase to test the process mode <code>s</code>:<br>
	 * <pre>
	 *   +--> [B1] --+
	 *  /            |
	 * A --> [B2] -- C --> EndActivity
	 *  \            |
	 *   +--> [B3] --+
	 * </pre>
	 * @throws Exception 
	 */
	public void testSimpleEngineXor() throws Exception{
		
		try {
			// Create the workflow
			EWETestHelper.TestDataContainer theTDC = new EWETestHelper.TestDataContainer().setWorkflowId("TestSimpleXorWorkflow").setProcessName("TestSimpleXor")
						.setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root")
						.initContext();
			WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
			
			// Get some instances for this Testcase
			WorkflowInstance theWorkflowInstance = theProcess.getWorkflowInstance();
			
			// Check some settings
			Workflow theWorkflow = theProcess.getModel().getWorkflow();
			assertEquals("simple",theWorkflow.getRulesType());
			
			// Workflow is stopped, so no active activities should exists
			assertTrue(theProcess.getEngine().getRunnableActivities().isEmpty());
			
			// 1. Complete the StartActivity, check the activities following
			String[] theNextActivities = {"A"};
			this.checkDefaultActivities(theProcess,"StartActivity",theNextActivities);
			this.checkRunnableActivities(theProcess,"StartActivity",theNextActivities);
			this.completeActivity(theProcess,"StartActivity",1);
			
			// 2. Now no successor of the EndActivity are valid, i.e. should be empty
			this.checkDefaultActivities(theProcess,"EndActivity",null);
			this.checkRunnableActivities(theProcess,"EndActivity",null);
			
			// 3. Actually no successor is valid!
			theWorkflowInstance.setValue(ATTRIBUTE_BOOLEAN,Boolean.TRUE);

			// 4. Now we need a B1 
			theNextActivities = new String[]{"B1"};
			this.checkDefaultActivities(theProcess,"A",theNextActivities);
			this.checkRunnableActivities(theProcess,"A",theNextActivities);

			// 5. Take a B2
			theWorkflowInstance.setValue(ATTRIBUTE_NUMBER,Long.valueOf(3));
			
			// Here B1 is natural, B2 is possible
			this.checkDefaultActivities(theProcess,"A",new String[]{"B1"});
			this.checkRunnableActivities(theProcess,"A",new String[]{"B2"});
			
			// 6. Take the B3
			theWorkflowInstance.setValue(ATTRIBUTE_BOOLEAN,Boolean.FALSE);
			theWorkflowInstance.setValue(ATTRIBUTE_NUMBER,Long.valueOf(4));

			// Here B1 is natural, B3 is possible
			this.checkDefaultActivities(theProcess,"A",new String[]{"B1"});
			this.checkRunnableActivities(theProcess,"A",new String[]{"B3"});
			
			//  7. Complete activity A, one successor should be added
			this.completeActivity(theProcess,"A",1);
			
			//  8. Now we have only successors B3, so check them
			theNextActivities = new String[]{"C"};
			this.checkDefaultActivities(theProcess,"B3",theNextActivities);
			this.checkRunnableActivities(theProcess,"B3",theNextActivities);
			
			//  9. Complete B3, a successor will be added
			this.completeActivity(theProcess,"B3",1);
			
			// 10. Only the C activity sould follow
			theNextActivities = new String[]{"EndActivity"};
			this.checkDefaultActivities(theProcess,"C",theNextActivities);
			this.checkRunnableActivities(theProcess,"C",theNextActivities);

			// 11. Complete the activity C, and the workflow will be completed
			this.completeActivity(theProcess,"C",1);

			// 12. Now no successor of the EndActivity are valid, i.e. should be empty
			this.checkDefaultActivities(theProcess,"EndActivity",null);
			this.checkRunnableActivities(theProcess,"EndActivity",null);
		}
		finally {
			EWEConfiguration.getInstance().getKnowledgeBase().rollback();
		}
	}
	
	/**
	 * Check the default activities (most recently activities) from the process, with the given
	 * activity ID. The activeActivities must contains the given successor ids.
	 * @param aProcess The process to be checked.
	 * @param anActivityId ID of the activity to get the successors.
	 * @param someSuccessorIds The ids of the expected successors.
	 */
	private void checkDefaultActivities(WorkflowProcess aProcess, String anActivityId, String[] someSuccessorIds){
		// A null result fails the test. It is not treated as an empty set of successors.
		Collection<String> theSuccessors = aProcess.getEngine().getDefaultActivities(anActivityId);
		assertNotNull("No default successor for "+anActivityId,theSuccessors);
		this.checkSuccessors(someSuccessorIds, theSuccessors);
	}
	
	/**
	 * Check the runnable activities from the process, with the given activity ID. Here
	 * the activities after valid successors are returned.
	 * @param aProcess The process to be checked.
	 * @param anActivityId ID of the activity to get the successors.
	 * @param someSuccessorIds The ids of the expected successors.
	 */
	private void checkRunnableActivities(WorkflowProcess aProcess, String anActivityId, String[] someSuccessorIds){
		Collection<String> theSuccessors = aProcess.getEngine().getRunnableActivities(anActivityId);
		assertNotNull("No successor for "+anActivityId,theSuccessors);
		this.checkSuccessors(someSuccessorIds, theSuccessors);
	}
	
	/**
	 * Check that the ids of successors given as parameter are the ids of the given
	 * successors.
	 * @param someSuccessorIds The ids of the expected successor.
	 * @param someSuccessors The calculated ids of successors.
	 */
	private void checkSuccessors(String[] someSuccessorIds, Collection<String> someSuccessors){
		// Null and an empty array both mean the engine must return an empty collection.
		if((someSuccessorIds != null) && (someSuccessorIds.length > 0)){		
			// Check that only the given ids were returned
			assertTrue(!someSuccessors.isEmpty());
			// Equal size plus containing every expected id means the result holds exactly the
			// expected ids, as long as the expected array has no duplicates.
			assertEquals(someSuccessorIds.length,someSuccessors.size());

			// Check that all given ids are the returned ids
			for(int i=0; i<someSuccessorIds.length; i++){
				assertTrue(someSuccessors.contains(someSuccessorIds[i]));
			}
		}
		else {
			// If a empty collection was given, the returned collection should be then too!
			assertTrue(someSuccessors.isEmpty());
		}
	}
	
	/**
	 * Set the execution state of the activity with the given id to finished. Then
	 * add the next following activities to the agenda with the given user key.
	 * @param aProcess The process to be check.
	 * @param anActivityId Id of the activity to be finished.
	 * @param countNextActivities Number of activities, which should be added to the agenda.
	 */
	private void completeActivity(WorkflowProcess aProcess, String anActivityId, int countNextActivities){
		// Steps run in this order: the activity must exist, be open (state 0) and be on the agenda
		// before it can be completed.
		WorkflowProcessActivity theActivity = aProcess.getActivity(anActivityId);
		assertNotNull(theActivity);
		// The activity must still be open.
		assertEquals(0,theActivity.getState());
		assertTrue(aProcess.getAgenda().contains(theActivity));
		// setCompleted must report success, or the agenda count below would not be meaningful.
		assertTrue(theActivity.setCompleted());
		// addToAgenda returns how many successors it added. That count is compared with the
		// expected number.
		assertEquals(countNextActivities,aProcess.addToAgenda(anActivityId,1));
		// A completed activity stays on the agenda. It is not removed when its successors are
		// added.
		assertTrue(aProcess.getAgenda().contains(theActivity));
	}
	
	/**
	 * Test method to check {@code getAbsTimeoutActivities(String)} of the engine.
	 */
	public void xtestGetAbsTimeoutActivities(){
		/*
		 * TODO Missing implementation of test case
		 */
		fail("Not yet implemented");
	}
	
	/**
	 * Test method to check {@code getDefaultActivities(String)} of the engine.
	 */
	public void xtestGetDefaultActivities(){
		/*
		 * TODO Missing implementation of test case
		 */
		fail("Not yet implemented");
	}
	
	/**
	 * Test method to check {@code getFatalActivities(String)} of the engine.
	 */
	public void xtestGetFatalActivities(){
		/*
		 * TODO Missing implementation of test case
		 */
		fail("Not yet implemented");
	}
	
	/**
	 * Test method to check {@code getRelTimeoutActivities(String)} of the engine.
	 */
	public void xtestGetRelTimeoutActivities(){
		/*
		 * TODO Missing implementation of test case
		 */
		fail("Not yet implemented");
	}
	
	/**
	 * Create a EWE {@link Test}, i.e. a {@link TestSetup} to initialize the knowledge
	 * base.
	 * 
	 * @return The created test.
	 */
	public static Test suite() {
		// The class runs inside the shared EWE test setup provided by AbstractEWETest.
		return abstractEWETestSuite(TestSimpleEngine.class);
	}

}
