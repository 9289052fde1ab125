package com.top_logic.extensions.ewe;

import com.top_logic.extensions.ewe.performer.EmptyPerformer;
import com.top_logic.extensions.ewe.performer.Performer;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.service.PersistencyLayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of EWE: the knowledge base it keeps its state in and the mapping of performer ids to
 * performer classes.
 */
public class EWEConfiguration {

	private static final EWEConfiguration INSTANCE = new EWEConfiguration();

	private final Map<String, String> _performerMapping = new ConcurrentHashMap<>();

	/**
	 * The single instance.
	 */
	public static EWEConfiguration getInstance() {
		return INSTANCE;
	}

	/**
	 * The knowledge base EWE keeps its state in.
	 */
	public KnowledgeBase getKnowledgeBase() {
		return PersistencyLayer.getKnowledgeBase();
	}

	/**
	 * The mapping of performer ids to the names of the performer classes; changes to it take
	 * effect at once.
	 */
	public Map<String, String> getPerformerMapping() {
		return _performerMapping;
	}

	/**
	 * A new performer of the class mapped to the given id, an {@link EmptyPerformer} if none is.
	 */
	public Performer getPerformer(String aPerformerId) {
		String theClassName = _performerMapping.get(aPerformerId);
		if (theClassName == null) {
			return new EmptyPerformer();
		}
		try {
			return (Performer) Class.forName(theClassName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Cannot create performer '" + aPerformerId + "': " + theClassName, ex);
		}
	}
}
