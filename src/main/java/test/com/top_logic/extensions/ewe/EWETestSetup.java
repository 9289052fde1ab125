package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.module.BasicRuntimeModule;
import com.top_logic.util.model.ModelService;

import junit.framework.Test;

import test.com.top_logic.TLTestSetup;
import test.com.top_logic.basic.module.ServiceTestSetup;
import test.com.top_logic.knowledge.KBSetup;

/**
 * {@link TestSetup} for all EWE tests which checks that no workflow processes remain after the
 * test and runs the tests against a single knowledge base.
 */
public class EWETestSetup extends TLTestSetup {

	/**
	 * {@link TestSetup} for the EWE tests.
	 *
	 * @param test
	 *        The normal test setup build by subsequent modules.
	 * @param modules
	 *        Initial setup modules.
	 */
	public static Test createEWETestSetup(Test test, BasicRuntimeModule<?>... modules) {
		// The removal check is wrapped by the module setup, so it runs while the services are
		// still started.
		Test setup = ServiceTestSetup.createSetup(
			new WorkflowRemovalCheck(test), // Check that no workflows reside in the database after
			// the test.
			modules);


		// Run all tests against a single knowledge base.
		return KBSetup.getSingleKBTest(setup);
	}

	/**
	 * Creates a test setup including only the {@link ModelService} as module.
	 * 
	 * @param test
	 *        The test to wrap.
	 */
	public static Test createEWETestSetup(Test test) {
		// Only ModelService is started.
		return createEWETestSetup(test, ModelService.Module.INSTANCE);
	}
}
