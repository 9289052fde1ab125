/*
 * Stand-in for the host platform's class of this name: hands out identifiers unique in this JVM.
 */
package com.top_logic.basic;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates new {@link TLID}s, each greater than all created before.
 */
public final class DummyIDFactory {

	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	/**
	 * A new identifier, never handed out before in this JVM.
	 */
	public static TLID createId() {
		return new TLID(NEXT_ID.getAndIncrement());
	}
}
