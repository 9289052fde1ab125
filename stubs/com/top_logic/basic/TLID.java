/*
 * Stand-in for the host platform's class of this name: the identifier of a persistent object.
 */
package com.top_logic.basic;

/**
 * Identifier of an object in the knowledge base; identifiers are ordered by their creation.
 */
public final class TLID implements Comparable<TLID> {

	private final long _value;

	TLID(long value) {
		_value = value;
	}

	@Override
	public int compareTo(TLID other) {
		return Long.compare(_value, other._value);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TLID && ((TLID) other)._value == _value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(_value);
	}

	@Override
	public String toString() {
		return Long.toString(_value);
	}
}
