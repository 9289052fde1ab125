package com.top_logic.extensions.ewe.model;

import com.top_logic.extensions.ewe.wrap.Workflow;
import com.top_logic.model.TLClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A version of a workflow definition, read from its definition file: actors, activities (the
 * first one listed starts a process) and transitions. Its state is kept by its {@link Workflow}
 * in the knowledge base.
 */
public class EWEWorkflow extends DefinitionElement {

	private final String _id;

	private final String _version;

	private final ActivityPerformer _abortPerformer;

	private final TLClass _instanceType;

	private final Map<String, Actor> _actors = new LinkedHashMap<>();

	private final Map<String, Activity> _activities = new LinkedHashMap<>();

	private final List<Transition> _transitions = new ArrayList<>();

	private final Workflow _workflow;

	/**
	 * Reads a workflow from the root element of its definition.
	 * 
	 * @param aWorkflow
	 *        The {@link Workflow} that keeps this version in the knowledge base.
	 */
	public EWEWorkflow(Element aDefinition, Workflow aWorkflow) {
		super(aDefinition);
		_id = aDefinition.getAttribute("id");
		_version = aDefinition.getAttribute("version");
		_workflow = aWorkflow;
		List<Element> theAbort = getChildren(aDefinition, "abortPerformer");
		_abortPerformer =
			theAbort.isEmpty() ? null : new ActivityPerformer(theAbort.get(0), ActivityPerformer.TYPE_STANDARD);
		Map<String, String> theAttributes = new LinkedHashMap<>();
		for (Element theElement : getChildren(aDefinition, "attribute")) {
			theAttributes.put(theElement.getAttribute("name"), theElement.getAttribute("type"));
		}
		_instanceType = new TLClass(_id + "_" + _version.replace('.', '_'), theAttributes);
		for (Element theElement : getChildren(aDefinition, "actor")) {
			_actors.put(theElement.getAttribute("id"), new Actor(theElement));
		}
		for (Element theElement : getChildren(aDefinition, "activity")) {
			_activities.put(theElement.getAttribute("id"), new Activity(theElement));
		}
		for (Element theElement : getChildren(aDefinition, "transition")) {
			_transitions.add(new Transition(theElement));
		}
	}

	/**
	 * The direct child elements of the given element with the given tag.
	 */
	static List<Element> getChildren(Element anElement, String aTag) {
		List<Element> theChildren = new ArrayList<>();
		for (Node theNode = anElement.getFirstChild(); theNode != null; theNode = theNode.getNextSibling()) {
			if (theNode instanceof Element && aTag.equals(theNode.getNodeName())) {
				theChildren.add((Element) theNode);
			}
		}
		return theChildren;
	}

	/**
	 * The parameters given by the child elements with the given tag: local name to global name.
	 */
	static Map<String, String> readParameters(Element anElement, String aTag) {
		Map<String, String> theParameters = new LinkedHashMap<>();
		for (Element theElement : getChildren(anElement, aTag)) {
			theParameters.put(theElement.getAttribute("local"), theElement.getAttribute("global"));
		}
		return Collections.unmodifiableMap(theParameters);
	}

	/**
	 * The id shared by all versions of this workflow.
	 */
	public String getId() {
		return _id;
	}

	/**
	 * The version of this definition.
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * The {@link Workflow} that keeps this version in the knowledge base.
	 */
	public Workflow getWorkflow() {
		return _workflow;
	}

	/**
	 * The state of this version: {@link Workflow#STATE_RUNNING} or {@link Workflow#STATE_NOT_RUNNING}.
	 */
	public int getState() {
		return _workflow.getState();
	}

	/**
	 * Sets the state of this version.
	 */
	public void setState(int aState) {
		_workflow.setState(aState);
	}

	/**
	 * The performer run when a process of this workflow is aborted, <code>null</code> if none.
	 */
	public ActivityPerformer getAbortPerformer() {
		return _abortPerformer;
	}

	/**
	 * The type of the workflow instances of this version, with the workflow's attributes as parts.
	 */
	public TLClass getInstanceType() {
		return _instanceType;
	}

	/**
	 * The actors by id.
	 */
	public Map<String, Actor> getActors() {
		return Collections.unmodifiableMap(_actors);
	}

	/**
	 * The activities by id, in the order of the definition.
	 */
	public Map<String, Activity> getActivities() {
		return Collections.unmodifiableMap(_activities);
	}

	/**
	 * All transitions, in the order of the definition.
	 */
	public List<Transition> getTransitions() {
		return Collections.unmodifiableList(_transitions);
	}

	@Override
	public boolean equals(Object anOther) {
		return anOther instanceof EWEWorkflow && _id.equals(((EWEWorkflow) anOther)._id)
			&& _version.equals(((EWEWorkflow) anOther)._version);
	}

	@Override
	public int hashCode() {
		return _id.hashCode() * 31 + _version.hashCode();
	}

	@Override
	public String toString() {
		return _id + " " + _version;
	}
}
