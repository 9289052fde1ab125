package com.top_logic.extensions.ewe.model;

import com.top_logic.extensions.ewe.i18n.I18nAware;

import org.w3c.dom.Element;

/**
 * Who works on activities of a workflow: persons ({@link #TYPE_PERSON_MAPPING}) or the system
 * ({@link #TYPE_DAEMON}).
 */
public class Actor implements I18nAware {

	/** Type of an actor that stands for persons. */
	public static final int TYPE_PERSON_MAPPING = 0;

	/** Type of an actor that stands for the system. */
	public static final int TYPE_DAEMON = 1;

	private final int _type;

	private final String _name;

	private final String _description;

	/**
	 * Reads an actor from its <code>actor</code> element.
	 */
	public Actor(Element anElement) {
		_type = Integer.parseInt(anElement.getAttribute("type"));
		_name = anElement.getAttribute("name");
		_description = anElement.getAttribute("description");
	}

	/**
	 * {@link #TYPE_PERSON_MAPPING} or {@link #TYPE_DAEMON}.
	 */
	public int getType() {
		return _type;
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
