/*
 * Stand-in for the host platform's interface of this name: a job run within a context.
 */
package com.top_logic.basic.thread;

/**
 * A job that is run inside a context set up by its caller.
 */
public interface InContext {

	/**
	 * Runs the job; the context is already installed.
	 */
	void inContext();
}
