package com.top_logic.extensions.ewe.model;

import org.w3c.dom.Element;

/**
 * Who works on activities of a workflow: persons ({@link #TYPE_PERSON_MAPPING}) or the system
 * ({@link #TYPE_DAEMON}).
 */
public class Actor extends DefinitionElement {

	/** Type of an actor that stands for persons. */
	public static final int TYPE_PERSON_MAPPING = 0;

	/** Type of an actor that stands for the system. */
	public static final int TYPE_DAEMON = 1;

	private final int _type;

	/**
	 * Reads an actor from its <code>actor</code> element.
	 */
	public Actor(Element anElement) {
		super(anElement);
		_type = Integer.parseInt(anElement.getAttribute("type"));
	}

	/**
	 * {@link #TYPE_PERSON_MAPPING} or {@link #TYPE_DAEMON}.
	 */
	public int getType() {
		return _type;
	}
}
