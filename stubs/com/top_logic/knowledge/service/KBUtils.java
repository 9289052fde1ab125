/*
 * Stand-in for the host platform's class of this name: helpers for knowledge base objects.
 */
package com.top_logic.knowledge.service;

import com.top_logic.basic.TLID;
import com.top_logic.knowledge.wrap.Wrapper;

/**
 * Helpers for objects of the knowledge base.
 */
public class KBUtils {

	/**
	 * The id of the object behind the given wrapper.
	 */
	public static TLID getWrappedObjectName(Wrapper wrapper) {
		return wrapper.tHandle().getObjectName();
	}
}
