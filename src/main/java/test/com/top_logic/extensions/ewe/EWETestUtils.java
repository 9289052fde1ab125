package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.thread.ThreadContext;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.knowledge.wrap.person.Person;
import com.top_logic.knowledge.wrap.person.PersonManager;

import test.com.top_logic.extensions.ewe.EWETestHelper.TestDataContainer;

/**
 * The utilities to work with the ewe.
 */

public class EWETestUtils {

	/**
	 * The definition root directory.
	 */
	public static final String WORKFLOW_DEFINITION_ROOT = "test/data/workflow/";

	/**
	 * Fetches the workflow with the given id and version, loading it if not yet present.
	 * 
	 * @param theTDC
	 *        the {@link TestDataContainer} containing the workflow data.
	 * @return the fetched or loaded worklfow.
	 * @throws Exception
	 *         Thrown on error.
	 */
	public static EWEWorkflow fetchEWEWorkflow(TestDataContainer theTDC, String id, String version) throws Exception {
		// Loading uses the file named in theTDC, so id and version must match the workflow in that
		// file, or a later lookup keeps missing.
		EWEWorkflow theWF = EWEDriver.getWorkflowContext().getWorkflow(id, version);
		if (theWF == null) {
			theWF = AbstractEWETest.loadWorkflow(theTDC);
		}

		return theWF;
	}

	/**
	 * Get a Person object which can be used by every Test.
	 * 
	 * @return a Person object which can be used by every Test.
	 */
	public static Person getTestUser() {
		// Root is read with super-user rights, which are dropped again before returning.
		try {
			ThreadContext.pushSuperUser();

			return PersonManager.getManager().getRoot();
		}
		finally {
			ThreadContext.popSuperUser();
		}
	}
}
