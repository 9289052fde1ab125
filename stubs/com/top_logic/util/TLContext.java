/*
 * Stand-in for the host platform's class of this name: the per-thread interaction context.
 */
package com.top_logic.util;

import com.top_logic.knowledge.wrap.person.Person;

/**
 * Context of the calling thread, holding the current {@link Person}.
 */
public class TLContext {

	private static final ThreadLocal<TLContext> CURRENT = new ThreadLocal<>();

	private Person _person;

	/**
	 * The context of the calling thread, made on first use.
	 */
	public static TLContext getContext() {
		TLContext context = CURRENT.get();
		if (context == null) {
			context = new TLContext();
			CURRENT.set(context);
		}
		return context;
	}

	/**
	 * Installs the given context as the calling thread's context.
	 *
	 * @param context
	 *        The new context; <code>null</code> removes the context, so that the next
	 *        {@link #getContext()} makes a new one.
	 * @return The context the thread had before, <code>null</code> if none.
	 */
	public static TLContext install(TLContext context) {
		TLContext before = CURRENT.get();
		if (context == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(context);
		}
		return before;
	}

	/**
	 * The current person, <code>null</code> if none.
	 */
	public Person getCurrentPersonWrapper() {
		return _person;
	}

	/**
	 * Sets the current person.
	 */
	public void setCurrentPerson(Person person) {
		_person = person;
	}

	/**
	 * Sets the person of this context as sub-session; the same as
	 * {@link #setCurrentPerson(Person)}.
	 */
	public void setPerson(Person person) {
		setCurrentPerson(person);
	}

	/**
	 * The name of the current person, <code>null</code> if none.
	 */
	public String getCurrentUserName() {
		Person person = _person;
		return person == null ? null : person.getName();
	}
}
