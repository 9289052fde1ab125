package com.top_logic.extensions.ewe.model;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * The performer of an activity as the definition names it: its id (mapped to a class by the
 * configuration), its kind and its parameters.
 */
public class ActivityPerformer {

	/** Type of the performer that does an activity's work. */
	public static final int TYPE_STANDARD = 0;

	/** Type of a performer that runs when an activity's absolute timeout is reached. */
	public static final int TYPE_ABSOLUTE_TIMEOUT = 1;

	/** Type of a performer that runs when an activity's relative timeout is reached. */
	public static final int TYPE_RELATIVE_TIMEOUT = 2;

	private final String _id;

	private final int _type;

	private final String _executingActor;

	private final int _timeout;

	private final Map<String, String> _inputParameters;

	private final Map<String, String> _outputParameters;

	/**
	 * Reads a performer of the given type from its element.
	 */
	public ActivityPerformer(Element anElement, int aType) {
		_id = anElement.getAttribute("id");
		_type = aType;
		_executingActor = anElement.hasAttribute("actor") ? anElement.getAttribute("actor") : null;
		_timeout = anElement.hasAttribute("timeout") ? Integer.parseInt(anElement.getAttribute("timeout")) : 0;
		_inputParameters = EWEWorkflow.readParameters(anElement, "input");
		_outputParameters = EWEWorkflow.readParameters(anElement, "output");
	}

	/**
	 * A standard performer without parameters.
	 */
	public ActivityPerformer(String anId) {
		_id = anId;
		_type = TYPE_STANDARD;
		_executingActor = null;
		_timeout = 0;
		_inputParameters = Map.of();
		_outputParameters = Map.of();
	}

	/**
	 * The id that the performer mapping of the configuration maps to a class.
	 */
	public String getId() {
		return _id;
	}

	/**
	 * {@link #TYPE_STANDARD}, {@link #TYPE_ABSOLUTE_TIMEOUT} or {@link #TYPE_RELATIVE_TIMEOUT}.
	 */
	public int getType() {
		return _type;
	}

	/**
	 * The id of the actor that runs a timeout performer, <code>null</code> if none is given.
	 */
	public String getExecutingActor() {
		return _executingActor;
	}

	/**
	 * The timeout of a timeout performer.
	 */
	public int getTimeout() {
		return _timeout;
	}

	/**
	 * All input parameters, local name to global name.
	 */
	public Map<String, String> getInputParameters() {
		return _inputParameters;
	}

	/**
	 * The global name of the input parameter with the given local name.
	 */
	public String getInputParameterLocal(String aLocalName) {
		return _inputParameters.get(aLocalName);
	}

	/**
	 * The global name of the output parameter with the given local name.
	 */
	public String getOutputParameterLocal(String aLocalName) {
		return _outputParameters.get(aLocalName);
	}
}
