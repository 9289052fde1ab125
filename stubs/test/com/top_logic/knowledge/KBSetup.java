/*
 * Stand-in for the host platform's test class of this name: runs tests against the knowledge base.
 */
package test.com.top_logic.knowledge;

import junit.extensions.TestSetup;
import junit.framework.Test;

import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.service.PersistencyLayer;

/**
 * Runs tests against the single knowledge base of the JVM.
 */
public class KBSetup {

	/**
	 * The single knowledge base of this JVM.
	 */
	public static KnowledgeBase getKnowledgeBase() {
		return PersistencyLayer.getKnowledgeBase();
	}

	/**
	 * Wraps the given test so that it runs against the single knowledge base; afterwards whatever
	 * the thread left uncommitted is rolled back.
	 */
	public static Test getSingleKBTest(Test test) {
		return new TestSetup(test) {
			@Override
			protected void tearDown() throws Exception {
				getKnowledgeBase().rollback();
			}
		};
	}
}
