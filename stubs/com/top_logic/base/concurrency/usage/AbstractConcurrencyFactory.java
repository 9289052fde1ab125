/*
 * Stand-in for the host platform's class of this name: entry point to locking services.
 */
package com.top_logic.base.concurrency.usage;

import com.top_logic.base.concurrency.structure.ConcurrencyManager;

/**
 * Entry point to the locking services of the JVM.
 */
public abstract class AbstractConcurrencyFactory {

	private static final AbstractConcurrencyFactory INSTANCE = new AbstractConcurrencyFactory() {
		// The single instance; all behaviour is in the base class.
	};

	private final ConcurrencyManager _manager = new ConcurrencyManager();

	/**
	 * The single factory of this JVM.
	 */
	public static AbstractConcurrencyFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The single concurrency manager of this factory.
	 */
	public ConcurrencyManager getConcurrencyManager() {
		return _manager;
	}
}
