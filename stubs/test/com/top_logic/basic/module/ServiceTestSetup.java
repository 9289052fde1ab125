/*
 * Stand-in for the host platform's class of this name: a test setup starting service modules.
 */
package test.com.top_logic.basic.module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.top_logic.basic.module.BasicRuntimeModule;

import junit.extensions.TestSetup;
import junit.framework.Test;

import test.com.top_logic.TLTestSetup;

/**
 * Wraps tests so that service modules run during the test.
 */
public class ServiceTestSetup extends TLTestSetup {

	/**
	 * A setup that starts the given modules (those not already active) in the given order before
	 * the test and shuts down the ones it started in reverse order after the test.
	 *
	 * @param test
	 *        The test to wrap.
	 * @param modules
	 *        The modules the test needs.
	 */
	public static Test createSetup(Test test, BasicRuntimeModule<?>... modules) {
		return new ModuleSetup(test, Arrays.asList(modules.clone()));
	}

	/**
	 * Starts the modules before the wrapped test, stops the started ones after it.
	 */
	private static final class ModuleSetup extends TestSetup {

		private final List<BasicRuntimeModule<?>> _modules;

		private final List<BasicRuntimeModule<?>> _started = new ArrayList<>();

		ModuleSetup(Test test, List<BasicRuntimeModule<?>> modules) {
			super(test);
			_modules = modules;
		}

		@Override
		protected void setUp() throws Exception {
			for (BasicRuntimeModule<?> module : _modules) {
				if (!module.isActive()) {
					module.startUp();
					_started.add(module);
				}
			}
		}

		@Override
		protected void tearDown() throws Exception {
			for (int n = _started.size() - 1; n >= 0; n--) {
				_started.get(n).shutDown();
			}
			_started.clear();
		}
	}
}
