package com.top_logic.extensions.ewe.model;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An activity of a workflow definition: who does it, how (its performers) and how the flow
 * splits after it and joins before it.
 */
public class Activity extends DefinitionElement {

	/** Mode of an activity that the system runs by itself. */
	public static final int MODE_AUTOMATIC = 7;

	/** Split or join kind: every branch. */
	public static final String KIND_AND = "and";

	/** Split or join kind: one branch. */
	public static final String KIND_XOR = "xor";

	/** Performer id of activities whose definition names no performer; no mapping names it. */
	public static final String NO_PERFORMER = "";

	private final String _id;

	private final int _mode;

	private final String _actor;

	private final String _split;

	private final String _join;

	private final String _subprocess;

	private final ActivityPerformer _performer;

	private final ActivityPerformer _absTOPerformer;

	private final ActivityPerformer _relTOPerformer;

	private final Map<String, String> _inputParameters;

	/**
	 * Reads an activity from its <code>activity</code> element.
	 */
	public Activity(Element anElement) {
		super(anElement);
		_id = anElement.getAttribute("id");
		_mode = anElement.hasAttribute("mode") ? Integer.parseInt(anElement.getAttribute("mode")) : 0;
		_actor = anElement.getAttribute("actor");
		_split = anElement.hasAttribute("split") ? anElement.getAttribute("split") : KIND_XOR;
		_join = anElement.hasAttribute("join") ? anElement.getAttribute("join") : KIND_XOR;
		_subprocess = anElement.getAttribute("subprocess");
		ActivityPerformer thePerformer = readPerformer(anElement, "performer", ActivityPerformer.TYPE_STANDARD);
		_performer = thePerformer != null ? thePerformer : new ActivityPerformer(NO_PERFORMER);
		_absTOPerformer = readPerformer(anElement, "absTimeoutPerformer", ActivityPerformer.TYPE_ABSOLUTE_TIMEOUT);
		_relTOPerformer = readPerformer(anElement, "relTimeoutPerformer", ActivityPerformer.TYPE_RELATIVE_TIMEOUT);
		_inputParameters = EWEWorkflow.readParameters(anElement, "input");
	}

	private static ActivityPerformer readPerformer(Element anElement, String aTag, int aType) {
		List<Element> theElements = EWEWorkflow.getChildren(anElement, aTag);
		return theElements.isEmpty() ? null : new ActivityPerformer(theElements.get(0), aType);
	}

	/**
	 * The id of this activity in its workflow.
	 */
	public String getId() {
		return _id;
	}

	/**
	 * The mode of this activity, {@link #MODE_AUTOMATIC} for one the system runs by itself.
	 */
	public int getMode() {
		return _mode;
	}

	/**
	 * The id of the actor who works on this activity, empty if none is given.
	 */
	public String getActor() {
		return _actor;
	}

	/**
	 * How the flow goes on after this activity: {@link #KIND_AND} or {@link #KIND_XOR}.
	 */
	public String getSplit() {
		return _split;
	}

	/**
	 * How the flow joins before this activity: {@link #KIND_AND} or {@link #KIND_XOR}.
	 */
	public String getJoin() {
		return _join;
	}

	/**
	 * The id of the workflow this activity starts subprocesses of, empty if none.
	 */
	public String getSubprocess() {
		return _subprocess;
	}

	/**
	 * The performer that does this activity's work; never <code>null</code>.
	 */
	public ActivityPerformer getPerformer() {
		return _performer;
	}

	/**
	 * The performer for the absolute timeout, <code>null</code> if there is none.
	 */
	public ActivityPerformer getAbsTOPerformer() {
		return _absTOPerformer;
	}

	/**
	 * The performer for the relative timeout, <code>null</code> if there is none.
	 */
	public ActivityPerformer getRelTOPerformer() {
		return _relTOPerformer;
	}

	/**
	 * The global name of the input parameter with the given local name.
	 */
	public String getInputParameterLocal(String aLocalName) {
		return _inputParameters.get(aLocalName);
	}
}
