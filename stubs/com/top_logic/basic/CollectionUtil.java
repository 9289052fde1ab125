/*
 * Stand-in for the host platform's class of this name: static collection helpers.
 */
package com.top_logic.basic;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for collections.
 */
public final class CollectionUtil {

	/**
	 * A new mutable {@link ArrayList} holding the given elements in their order.
	 */
	@SafeVarargs
	public static <T> List<T> createList(T... elements) {
		List<T> result = new ArrayList<>(elements.length);
		for (T element : elements) {
			result.add(element);
		}
		return result;
	}
}
