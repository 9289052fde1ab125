package com.top_logic.extensions.ewe.exception;

/**
 * A workflow cannot be read, started or run as asked.
 */
public class EWEException extends Exception {

	/**
	 * Creates the exception with the given message.
	 */
	public EWEException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Creates the exception with the given message and cause.
	 */
	public EWEException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
