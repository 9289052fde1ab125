/*
 * Stand-in for the host platform's class of this name: access to the knowledge base.
 */
package com.top_logic.knowledge.service;

/**
 * Gives access to the single knowledge base of the JVM.
 */
public class PersistencyLayer {

	private static final InMemoryKnowledgeBase KNOWLEDGE_BASE = new InMemoryKnowledgeBase();

	/**
	 * The single knowledge base of this JVM.
	 */
	public static KnowledgeBase getKnowledgeBase() {
		return KNOWLEDGE_BASE;
	}
}
