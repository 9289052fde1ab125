/*
 * Stand-in for the host platform's test class of this name: helpers for tests using the knowledge base.
 */
package test.com.top_logic;

import com.top_logic.knowledge.service.InMemoryKnowledgeBase;
import com.top_logic.knowledge.service.KnowledgeBase;

/**
 * Helpers for tests that use the knowledge base.
 */
public class KBTestUtils {

	/**
	 * Installs the given context of uncommitted changes (null: none) as the calling thread's
	 * context and returns the one it had (null if none).
	 */
	public static Object switchThreadContext(KnowledgeBase kb, Object context) {
		return ((InMemoryKnowledgeBase) kb).switchThreadContext(context);
	}
}
