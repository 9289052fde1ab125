package com.top_logic.extensions.ewe.model;

import com.top_logic.extensions.ewe.i18n.I18nAware;

import org.w3c.dom.Element;

/**
 * An element of a workflow definition with the name and description its element gives.
 */
abstract class DefinitionElement implements I18nAware {

	private final String _name;

	private final String _description;

	/**
	 * Reads name and description from the given element.
	 */
	DefinitionElement(Element anElement) {
		_name = anElement.getAttribute("name");
		_description = anElement.getAttribute("description");
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getDescription() {
		return _description;
	}
}
