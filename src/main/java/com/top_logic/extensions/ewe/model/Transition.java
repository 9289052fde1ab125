package com.top_logic.extensions.ewe.model;

import com.top_logic.extensions.ewe.engine.simple.ConditionTree;

import org.w3c.dom.Element;

/**
 * A transition of a workflow from one activity to another, taken when its condition holds.
 */
public class Transition {

	private final String _from;

	private final String _to;

	private final boolean _default;

	private final boolean _fatal;

	private final ConditionTree _condition;

	/**
	 * Reads a transition from its <code>transition</code> element.
	 */
	public Transition(Element anElement) {
		_from = anElement.getAttribute("from");
		_to = anElement.getAttribute("to");
		_default = Boolean.parseBoolean(anElement.getAttribute("default"));
		_fatal = Boolean.parseBoolean(anElement.getAttribute("fatal"));
		String theCondition = anElement.getAttribute("condition");
		_condition = theCondition.isEmpty() ? null : ConditionTree.buildConditionTree(theCondition);
	}

	/**
	 * The id of the activity this transition leaves.
	 */
	public String getFrom() {
		return _from;
	}

	/**
	 * The id of the activity this transition leads to.
	 */
	public String getTo() {
		return _to;
	}

	/**
	 * Whether this is a default transition of its source.
	 */
	public boolean isDefault() {
		return _default;
	}

	/**
	 * Whether this transition is taken when its source fails.
	 */
	public boolean isFatal() {
		return _fatal;
	}

	/**
	 * The condition, <code>null</code> for a transition that is always possible.
	 */
	public ConditionTree getCondition() {
		return _condition;
	}
}
