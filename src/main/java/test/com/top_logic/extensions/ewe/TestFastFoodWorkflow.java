/*
 * Runs the fast food workflow definition and checks that the activities visited match an expected
 * course. Each test builds a TestDataContainer with the definition file, id, version and process
 * name, assigns every activity to root, and sets the Meal activity's "reorder" value per
 * occurrence. createWorkflow then starts the process, and execTestWFCourse compares its run with
 * the TestCourse. With reorder false on the first Meal the flow ends after one round; with true
 * then false it loops back to Order once.
 */
package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.Logger;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.knowledge.wrap.person.Person;
import com.top_logic.util.TLContext;

import junit.framework.Test;
import junit.textui.TestRunner;

import test.com.top_logic.extensions.ewe.testUtils.TestCourse;

public class TestFastFoodWorkflow extends AbstractEWETest
{
	
	public TestFastFoodWorkflow(String aName)
	{
		super(aName);
	}

	public void testSimpleFlow() throws Exception {
		TestCourse theCourse = new TestCourse(
			new Object [] { 
				"StartActivity",
				"Order",
				"Service",
				"Meal",
				"EndActivity" }
		);

		EWETestHelper.TestDataContainer theTDC = new EWETestHelper.TestDataContainer().
				setWorkflowDefinitionFileName("test/data/workflow/FastFoodWorkflow.tlw").
				setWorkflowId("FastFood").
				setWorkflowVersion("2.3").
				setProcessName("FastFoodWorkflow").
				setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root").
				setActivityValue("Meal", 0, "reorder", Boolean.FALSE).
				initContext();
		WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
		execTestWFCourse(theProcess, theTDC, theCourse);
	}

	public void testIteratingFlow() throws Exception{

		// Runs as the test user and restores the previous current person in the finally, so later
		// tests keep their user even if this one fails.
		Person theUserToSet        = EWETestUtils.getTestUser();
		TLContext theTLC           = TLContext.getContext();
		Person theCurrentUser      = theTLC.getCurrentPersonWrapper();
		try{
			theTLC.setCurrentPerson(theUserToSet);
			TestCourse theCourse = new TestCourse(
				new Object [] { 
					"StartActivity",
					"Order",
					"Service",
					"Meal",
					"Order",
					"Service",
					"Meal",
					"EndActivity" }
			);
	
			EWETestHelper.TestDataContainer theTDC = new EWETestHelper.TestDataContainer().
										setWorkflowDefinitionFileName("test/data/workflow/FastFoodWorkflow.tlw").
										setWorkflowId("FastFood").
										setWorkflowVersion("2.3").
										setProcessName("FastFoodWorkflow").
										setActivityValue(EWETestHelper.ANY_ACTIVITY, EWETestHelper.ANY_COUNT, EWETestHelper.ASSIGNEE_KEY, "root").
										setActivityValue("Meal", 0, "reorder", Boolean.TRUE).
										setActivityValue("Meal", 1, "reorder", Boolean.FALSE).
										initContext();
			WorkflowProcess theProcess = EWETestHelper.createWorkflow(theTDC);
			execTestWFCourse(theProcess, theTDC, theCourse);
		}finally{
			theTLC.setCurrentPerson(theCurrentUser);
		}
	}
	
	/**
	 * The suite of this test cases.
	 * 
	 * @return  the test suite for this TestCase
	 */
	public static Test suite() {
		return abstractEWETestSuite(TestFastFoodWorkflow.class);
	}

	/**
	 * Main method for running this test "stand alone"
	 */
	public static void main(String[] args) {
		// Timing output is switched on only for this standalone run.
		SHOW_TIME = true;
		Logger.configureStdout();
		TestRunner.run(suite());
	}

}
