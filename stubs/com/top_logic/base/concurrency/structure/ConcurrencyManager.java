/*
 * Stand-in for the host platform's class of this name: hands out lock token contexts.
 */
package com.top_logic.base.concurrency.structure;

import com.top_logic.base.token.manage.AbstractTokenContext;

/**
 * Hands out token contexts for exclusive locks; waiting contexts wait on this manager.
 */
public class ConcurrencyManager {

	/**
	 * A new token context for the token (type, object); tokens are equal when their types and
	 * objects are equal.
	 *
	 * @param timeoutMillis
	 *        How long {@link AbstractTokenContext#lock()} waits for the token at most.
	 */
	public AbstractTokenContext getTokenContext(String type, Object object, long timeoutMillis) {
		return new AbstractTokenContext(this, type, object, timeoutMillis) {
			// All behaviour is in the base class.
		};
	}
}
