package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.LogProtocol;

import junit.framework.Test;

import test.com.top_logic.basic.BasicTestCase;
import test.com.top_logic.basic.TestUtils;

/**
 * {@link TestAll} for this package.
 */
public final class TestAll {

	/**
	 * This is the assembler method for creating a test suite assembling all tests to be run.
	 * 
	 * @return the test suite to execute
	 */
	@SuppressWarnings("javadoc")
	public static Test suite() {
		String testPackageName = TestAll.class.getPackage().getName();
		LogProtocol log = new LogProtocol(TestAll.class);
		// Collects every test class found in this package into one suite.
		Test allTests = BasicTestCase.createTests(testPackageName, log, true);
		// Changes the order in which the collected tests run.
		TestUtils.rearrange(allTests);
		return allTests;
	}
}
