/*
 * Stand-in for the host platform's class of this name: the static logging facade.
 */
package com.top_logic.basic;

/**
 * Static logging facade: info messages go to {@link System#out} once {@link #configureStdout()}
 * was called, warnings and errors always go to {@link System#err}.
 */
public final class Logger {

	private static volatile boolean _stdoutConfigured;

	/**
	 * Makes {@link #info(String, Object)} print to {@link System#out}; before, info messages are
	 * dropped.
	 */
	public static void configureStdout() {
		_stdoutConfigured = true;
	}

	/**
	 * Prints an informational message, if {@link #configureStdout()} was called.
	 *
	 * @param message
	 *        The message.
	 * @param caller
	 *        The object or {@link Class} reporting the message.
	 */
	public static void info(String message, Object caller) {
		if (_stdoutConfigured) {
			System.out.println(format("INFO", message, caller));
		}
	}

	/**
	 * Prints a warning to {@link System#err}.
	 *
	 * @param message
	 *        The message.
	 * @param caller
	 *        The object or {@link Class} reporting the message.
	 */
	public static void warn(String message, Object caller) {
		System.err.println(format("WARN", message, caller));
	}

	/**
	 * Prints an error and the stack trace of its cause to {@link System#err}.
	 *
	 * @param message
	 *        The message.
	 * @param ex
	 *        The cause, may be <code>null</code>.
	 * @param caller
	 *        The object or {@link Class} reporting the message.
	 */
	public static void error(String message, Throwable ex, Object caller) {
		synchronized (System.err) {
			System.err.println(format("ERROR", message, caller));
			if (ex != null) {
				ex.printStackTrace(System.err);
			}
		}
	}

	private static String format(String level, String message, Object caller) {
		return "[" + level + "] " + callerName(caller) + ": " + message;
	}

	private static String callerName(Object caller) {
		if (caller == null) {
			return "-";
		}
		if (caller instanceof Class) {
			return ((Class<?>) caller).getName();
		}
		return caller.getClass().getName();
	}
}
