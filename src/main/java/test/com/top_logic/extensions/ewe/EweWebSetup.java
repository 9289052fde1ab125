package test.com.top_logic.extensions.ewe;

import junit.framework.Test;

import test.com.top_logic.layout.scripting.ApplicationTestSetup;

/**
 * {@link TestSetup} for EWE web tests.
 */
public class EweWebSetup {

	/**
	 * Creates a {@link TestSetup} wrapping the given test in an application setup.
	 * 
	 * @param wrapped
	 *        The {@link TestSuite} to wrap.
	 */
	public static Test createEweWebSetup(Test wrapped) {
		// Wraps the test in a full application setup, for tests that need the running application.
		return ApplicationTestSetup.setupApplication(wrapped);
	}
}
