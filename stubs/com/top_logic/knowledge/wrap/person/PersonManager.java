/*
 * Stand-in for the host platform's class of this name: the service managing persons.
 */
package com.top_logic.knowledge.wrap.person;

import com.top_logic.basic.module.BasicRuntimeModule;

/**
 * Manages the persons; knows the root person.
 */
public class PersonManager {

	private final Person _root = new Person("root");

	/**
	 * The instance of the active {@link Module}.
	 */
	public static PersonManager getManager() {
		return Module.INSTANCE.getImplementationInstance();
	}

	/**
	 * The person named "root", made with this manager.
	 */
	public Person getRoot() {
		return _root;
	}

	/**
	 * Module managing the {@link PersonManager} instance.
	 */
	public static final class Module extends BasicRuntimeModule<PersonManager> {

		/**
		 * The single instance of this module.
		 */
		public static final Module INSTANCE = new Module();

		private Module() {
			super();
		}

		@Override
		protected PersonManager newImplementationInstance() {
			return new PersonManager();
		}
	}
}
