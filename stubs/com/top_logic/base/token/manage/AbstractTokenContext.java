/*
 * Stand-in for the host platform's class of this name: the holder of one lock token.
 */
package com.top_logic.base.token.manage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.top_logic.base.concurrency.structure.ConcurrencyManager;

/**
 * Tries to hold one exclusive token (type, object) of a {@link ConcurrencyManager}; at most one
 * token context holds an equal token at a time.
 */
public abstract class AbstractTokenContext {

	/**
	 * Holder of each held token, keyed by (manager, type, object); entries of one key are only
	 * touched while holding the manager's monitor.
	 */
	private static final Map<List<Object>, AbstractTokenContext> HOLDERS = new ConcurrentHashMap<>();

	private enum State {
		NONE, ACQUIRED, FAILED
	}

	private final ConcurrencyManager _manager;

	private final List<Object> _token;

	private final long _timeoutMillis;

	private State _state = State.NONE;

	/**
	 * Creates a token context for the token (type, object) of the given manager.
	 *
	 * @param timeoutMillis
	 *        How long {@link #lock()} waits for the token at most.
	 */
	protected AbstractTokenContext(ConcurrencyManager manager, String type, Object object, long timeoutMillis) {
		_manager = manager;
		_token = Arrays.asList(manager, type, object);
		_timeoutMillis = timeoutMillis;
	}

	/**
	 * Takes the token, waiting up to the timeout while another token context holds it.
	 *
	 * @return true if this context now holds the token, false if the timeout passed.
	 */
	public boolean lock() {
		synchronized (_manager) {
			long deadline = System.currentTimeMillis() + Math.max(0, _timeoutMillis);
			while (true) {
				AbstractTokenContext holder = HOLDERS.get(_token);
				if (holder == null || holder == this) {
					HOLDERS.put(_token, this);
					_state = State.ACQUIRED;
					return true;
				}
				long remaining = deadline - System.currentTimeMillis();
				if (remaining <= 0) {
					_state = State.FAILED;
					return false;
				}
				try {
					_manager.wait(remaining);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					_state = State.FAILED;
					return false;
				}
			}
		}
	}

	/**
	 * Frees the token if this context holds it and wakes waiting contexts.
	 */
	public void unlock() {
		synchronized (_manager) {
			if (HOLDERS.remove(_token, this)) {
				_manager.notifyAll();
			}
			_state = State.NONE;
		}
	}

	/**
	 * Whether the last {@link #lock()} succeeded and the token has not been freed since.
	 */
	public boolean isStateAcquired() {
		synchronized (_manager) {
			return _state == State.ACQUIRED;
		}
	}

	/**
	 * Whether the last {@link #lock()} failed.
	 */
	public boolean isStateFailed() {
		synchronized (_manager) {
			return _state == State.FAILED;
		}
	}
}
