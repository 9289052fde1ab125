/*
 * Stand-in for the host platform's class of this name: general helpers.
 */
package com.top_logic.util;

import com.top_logic.knowledge.wrap.Wrapper;

/**
 * General helpers, here: access to values along a path of {@link Wrapper}s.
 */
public class Utils {

	/**
	 * The value reached by following the dot-separated names of the path from the given object;
	 * null if a null is met on the way.
	 */
	public static Object getValueByPath(String path, Object object) {
		Object current = object;
		for (String name : path.split("\\.")) {
			if (current == null) {
				return null;
			}
			current = ((Wrapper) current).getValue(name);
		}
		return current;
	}

	/**
	 * Follows all but the last name of the dot-separated path from the given object and sets the
	 * value named by the last name on the object reached.
	 *
	 * @throws IllegalArgumentException
	 *         If a null is met on the way.
	 */
	public static void setValueByPath(String path, Object object, Object value) {
		String[] names = path.split("\\.");
		Object current = object;
		for (int n = 0; n < names.length; n++) {
			if (current == null) {
				throw new IllegalArgumentException("Null reached on path '" + path + "' before '" + names[n] + "'.");
			}
			if (n == names.length - 1) {
				((Wrapper) current).setValue(names[n], value);
			} else {
				current = ((Wrapper) current).getValue(names[n]);
			}
		}
	}
}
