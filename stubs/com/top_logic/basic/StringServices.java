/*
 * Stand-in for the host platform's class of this name: static string helpers.
 */
package com.top_logic.basic;

/**
 * Static helpers for strings.
 */
public final class StringServices {

	/**
	 * Whether the given sequence is <code>null</code> or has length 0.
	 */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
