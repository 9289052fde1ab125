/*
 * Collects the tests of this class's package through BasicTestCase.createTests, reporting to a
 * LogProtocol named after this class, and returns the suite after passing it through
 * TestUtils.rearrange.
 */
package test.com.top_logic.extensions.ewe.engine;

import com.top_logic.basic.LogProtocol;

import junit.framework.Test;

import test.com.top_logic.basic.BasicTestCase;
import test.com.top_logic.basic.TestUtils;

/**
 * Container for testing the engine package.
 */
public final class TestAll {

	public static Test suite() {
		String testPackageName = TestAll.class.getPackage().getName();
		LogProtocol log = new LogProtocol(TestAll.class);

		Test allTests = BasicTestCase.createTests(testPackageName,
												  log, true);

		TestUtils.rearrange(allTests);
		
		return allTests;
	}
}
