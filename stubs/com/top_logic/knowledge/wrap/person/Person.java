/*
 * Stand-in for the host platform's class of this name: a user of the application.
 */
package com.top_logic.knowledge.wrap.person;

/**
 * A user, known by name.
 */
public class Person {

	private final String _name;

	/**
	 * Creates a {@link Person} of the given name.
	 */
	public Person(String name) {
		_name = name;
	}

	/**
	 * The name of this person.
	 */
	public String getName() {
		return _name;
	}

	@Override
	public String toString() {
		return "Person(" + _name + ")";
	}
}
