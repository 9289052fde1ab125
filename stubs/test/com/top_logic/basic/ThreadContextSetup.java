/*
 * Stand-in for the host platform's class of this name: a test setup running in a fresh thread context.
 */
package test.com.top_logic.basic;

import com.top_logic.util.TLContext;

import junit.extensions.TestSetup;
import junit.framework.Test;

/**
 * {@link TestSetup} whose {@link #doSetUp()} and {@link #doTearDown()} each run in a fresh
 * {@link TLContext}; the thread's previous context is restored afterwards.
 */
public abstract class ThreadContextSetup extends TestSetup {

	/**
	 * Creates a {@link ThreadContextSetup} around the given test.
	 */
	public ThreadContextSetup(Test test) {
		super(test);
	}

	/**
	 * Set up, run in a fresh thread context.
	 */
	protected abstract void doSetUp() throws Exception;

	/**
	 * Tear down, run in a fresh thread context.
	 */
	protected abstract void doTearDown() throws Exception;

	@Override
	protected void setUp() throws Exception {
		TLContext before = TLContext.install(new TLContext());
		try {
			doSetUp();
		} finally {
			TLContext.install(before);
		}
	}

	@Override
	protected void tearDown() throws Exception {
		TLContext before = TLContext.install(new TLContext());
		try {
			doTearDown();
		} finally {
			TLContext.install(before);
		}
	}
}
