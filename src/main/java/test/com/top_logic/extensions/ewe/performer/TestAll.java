package test.com.top_logic.extensions.ewe.performer;

import com.top_logic.basic.LogProtocol;

import junit.framework.Test;

import test.com.top_logic.basic.BasicTestCase;
import test.com.top_logic.basic.TestUtils;

/**
 * Collects all tests of this package.
 */
public final class TestAll {

	/**
	 * Creates the suite of all tests in this package.
	 * 
	 * @return Test
	 */
	public static Test suite() {
		// Tests are collected by package name, so this class only picks up test classes in its own
		// package.
		final String testPackageName = TestAll.class.getPackage().getName();
		final LogProtocol log = new LogProtocol(TestAll.class);
		final Test allTests = BasicTestCase.createTests(testPackageName, log, true);
		TestUtils.rearrange(allTests);
		return allTests;
	}

}
