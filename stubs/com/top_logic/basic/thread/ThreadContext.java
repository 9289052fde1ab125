/*
 * Stand-in for the host platform's class of this name: per-thread state such as super-user rights.
 */
package com.top_logic.basic.thread;

/**
 * Keeps a per-thread super-user depth: each {@link #pushSuperUser()} must be matched by a
 * {@link #popSuperUser()}.
 */
public final class ThreadContext {

	private static final ThreadLocal<int[]> SUPER_USER_DEPTH = ThreadLocal.withInitial(() -> new int[1]);

	/**
	 * Gives the calling thread super-user rights until the matching {@link #popSuperUser()}.
	 */
	public static void pushSuperUser() {
		SUPER_USER_DEPTH.get()[0]++;
	}

	/**
	 * Undoes the latest {@link #pushSuperUser()} of the calling thread.
	 *
	 * @throws IllegalStateException
	 *         If there is no push to undo.
	 */
	public static void popSuperUser() {
		int[] depth = SUPER_USER_DEPTH.get();
		if (depth[0] == 0) {
			throw new IllegalStateException("popSuperUser() without pushSuperUser() in thread '"
				+ Thread.currentThread().getName() + "'.");
		}
		depth[0]--;
		if (depth[0] == 0) {
			SUPER_USER_DEPTH.remove();
		}
	}
}
