package com.top_logic.extensions.ewe.i18n;

/**
 * An element of a workflow definition that has a name and a description for its users.
 */
public interface I18nAware {

	/**
	 * The name given in the definition, empty if it gives none.
	 */
	String getName();

	/**
	 * The description given in the definition, empty if it gives none.
	 */
	String getDescription();
}
