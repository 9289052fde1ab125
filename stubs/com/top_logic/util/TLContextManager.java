/*
 * Stand-in for the host platform's class of this name: runs jobs in thread contexts.
 */
package com.top_logic.util;

import com.top_logic.basic.thread.InContext;
import com.top_logic.knowledge.wrap.person.Person;
import com.top_logic.knowledge.wrap.person.PersonManager;

/**
 * Runs jobs on the calling thread in a fresh {@link TLContext}, restoring the previous one
 * afterwards.
 */
public final class TLContextManager {

	/**
	 * Runs the job in a fresh context without a person.
	 *
	 * @param caller
	 *        The class on whose behalf the job runs.
	 * @param job
	 *        The job to run.
	 */
	public static void inSystemInteraction(Class<?> caller, InContext job) {
		runIn(new TLContext(), job);
	}

	/**
	 * Runs the job in a fresh context with the root person of the {@link PersonManager} as
	 * current person.
	 */
	public static void inRootPersonContext(InContext job) {
		Person root = PersonManager.getManager().getRoot();
		TLContext context = new TLContext();
		context.setCurrentPerson(root);
		runIn(context, job);
	}

	/**
	 * The current context of the calling thread.
	 */
	public static TLContext getSubSession() {
		return TLContext.getContext();
	}

	private static void runIn(TLContext context, InContext job) {
		TLContext before = TLContext.install(context);
		try {
			job.inContext();
		} finally {
			TLContext.install(before);
		}
	}
}
