/*
 * Stand-in for the host platform's class of this name: a module managing the life cycle of a service.
 */
package com.top_logic.basic.module;

/**
 * Life cycle of a single service instance: created by {@link #startUp()}, dropped by
 * {@link #shutDown()}.
 *
 * @param <M>
 *        Type of the managed service.
 */
public abstract class BasicRuntimeModule<M> {

	private M _instance;

	/**
	 * Creates a new service instance; called by {@link #startUp()}.
	 */
	protected abstract M newImplementationInstance();

	/**
	 * Creates the service instance, unless this module is already active.
	 */
	public synchronized void startUp() {
		if (_instance == null) {
			_instance = newImplementationInstance();
		}
	}

	/**
	 * Drops the service instance, closing it if it is {@link AutoCloseable}.
	 *
	 * @throws IllegalStateException
	 *         If closing the instance fails with a checked exception.
	 */
	public synchronized void shutDown() {
		M instance = _instance;
		_instance = null;
		if (instance instanceof AutoCloseable) {
			try {
				((AutoCloseable) instance).close();
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new IllegalStateException("Closing the service of " + getClass().getName() + " failed.", ex);
			}
		}
	}

	/**
	 * Whether the service instance exists.
	 */
	public synchronized boolean isActive() {
		return _instance != null;
	}

	/**
	 * The service instance.
	 *
	 * @throws IllegalStateException
	 *         If this module is not active.
	 */
	public synchronized M getImplementationInstance() {
		if (_instance == null) {
			throw new IllegalStateException("Module " + getClass().getName() + " is not active.");
		}
		return _instance;
	}
}
