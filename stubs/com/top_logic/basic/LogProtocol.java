/*
 * Stand-in for the host platform's class of this name: a protocol reporting problems of one owner.
 */
package com.top_logic.basic;

/**
 * Reports errors through {@link Logger} on behalf of an owner class.
 */
public class LogProtocol {

	private final Class<?> _owner;

	/**
	 * Creates a {@link LogProtocol} reporting for the given class.
	 *
	 * @param owner
	 *        The class given as caller to {@link Logger}.
	 */
	public LogProtocol(Class<?> owner) {
		_owner = owner;
	}

	/**
	 * Reports an error through {@link Logger#error(String, Throwable, Object)}.
	 *
	 * @param message
	 *        The message.
	 * @param ex
	 *        The cause, may be <code>null</code>.
	 */
	public void error(String message, Throwable ex) {
		Logger.error(message, ex, _owner);
	}
}
