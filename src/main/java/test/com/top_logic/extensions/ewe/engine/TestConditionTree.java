/*
 * Checks that ConditionTree parses condition strings and evaluates them against a fixed context. A
 * condition is written as "key OPERATOR type:value" terms joined by OP_AND or OP_OR, with
 * parentheses for grouping. buildConditionTree turns the string into a tree whose node count is
 * asserted, and isFullfilled evaluates that tree against the shared DummyContext. Malformed
 * strings must cause an IllegalArgumentException. The suite runs inside an EWE test setup.
 */
package test.com.top_logic.extensions.ewe.engine;

import com.top_logic.basic.CollectionUtil;
import com.top_logic.extensions.ewe.engine.ObjectContext;
import com.top_logic.extensions.ewe.engine.simple.ConditionTree;
import com.top_logic.extensions.ewe.engine.simple.SimpleObjectContext;

import java.util.Collections;

import junit.framework.Test;
import junit.framework.TestSuite;

import test.com.top_logic.basic.BasicTestCase;
import test.com.top_logic.extensions.ewe.EWETestSetup;

/**
 * Test case for the {@link ConditionTree}.
 */
public class TestConditionTree extends BasicTestCase {
	
	/**
	 * One context is shared by all tests; its constructor fills it and the tests only read it.
	 */
	private static ObjectContext context = new DummyContext();
	
	/**
	 * Create a new test with the given name.
	 */
	public TestConditionTree(String aName){
		super(aName);
	}
	
	/**
	 * Test building a condition tree.
	 */
	public void testBuildConditionTree(){
		// Size counts leaf comparisons plus operator nodes: 1 leaf; 2 leaves + AND = 3; 3 leaves +
		// 2 operators = 5; 7 leaves + 6 operators = 13.
		ConditionTree theTree = ConditionTree.buildConditionTree(this.getSingleCondition());
		assertEquals(1, theTree.getSize());
			
		theTree = ConditionTree.buildConditionTree(this.getSimpleCondition());
		assertEquals(3, theTree.getSize());
		
		theTree = ConditionTree.buildConditionTree(this.getComplexCondition());
		assertEquals(5, theTree.getSize());
		
		theTree = ConditionTree.buildConditionTree(this.getVeryComplexCondition());
		assertEquals(13, theTree.getSize());
		
		try {
			// OP_INVALID is not a recognized operator, so parsing must throw.
			ConditionTree.buildConditionTree(this.getInvalidCondition());
			fail("Building a condition tree with malformed condition should fail!");
		}
		catch(IllegalArgumentException exc) {
			// This is fine
		}
	}

	/**
	 * Test evaluating a condition tree.
	 */
	public void testEvaluateConditionTree(){
		ConditionTree theTree = ConditionTree.buildConditionTree(this.getSingleCondition());
		assertTrue(theTree.isFullfilled(context));
			
		theTree = ConditionTree.buildConditionTree(this.getSimpleCondition());
		// aNumber is 3, so "OP_GREATER int:3" is false and the AND fails even though aBoolean is
		// true.
		assertTrue(!theTree.isFullfilled(context));
		
		theTree = ConditionTree.buildConditionTree(this.getComplexCondition());
		// The left AND is false as above, but aString equals "Ein_String", so the OR holds.
		assertTrue(theTree.isFullfilled(context));
		
		theTree = ConditionTree.buildConditionTree(this.getVeryComplexCondition());
		// The inner branches do not matter here: the final OR term compares aBoolean with true,
		// which holds.
		assertTrue(theTree.isFullfilled(context));
		
		theTree = ConditionTree.buildConditionTree(this.getContainsAnyCondition1());
		// {a,b,c} and {d,e,f} share no element, so containsAny is false.
		assertFalse(theTree.isFullfilled(context));
		
		theTree = ConditionTree.buildConditionTree(this.getContainsAnyCondition2());
		// {a,b,c} and {c,d,e} share "c", so containsAny is true.
		assertTrue(theTree.isFullfilled(context));
		
		theTree = ConditionTree.buildConditionTree(this.getIsEmptyCondition1());
		// Comparing with "empty" is true only for an empty collection; {a,b,c} is not empty.
		assertFalse(theTree.isFullfilled(context));
		
		theTree = ConditionTree.buildConditionTree(this.getIsEmptyCondition2());
		assertTrue(theTree.isFullfilled(context));
	}
	
	/**
	 * Test that conditions with a missing parenthesis, a missing operand or a superfluous token are
	 * rejected.
	 */
	public void testMalformedConditionTree() {
		// The three cases are an unclosed parenthesis, a missing right operand and a surplus
		// closing parenthesis.
		String[] theConditions = { "(test:aBoolean OP_EQUAL boolean:true", "test:aBoolean OP_EQUAL",
			"test:aBoolean OP_EQUAL boolean:true)" };
		for (String theCondition : theConditions) {
			try {
				ConditionTree.buildConditionTree(theCondition);
				fail("Malformed condition accepted: " + theCondition);
			} catch (IllegalArgumentException exc) {
				// This is fine
			}
		}
	}

	private String getSingleCondition(){
		return "test:aBoolean OP_EQUAL boolean:true";
	}
	
	private String getSimpleCondition(){
		return "(test:aBoolean OP_EQUAL boolean:true) OP_AND (test:aNumber OP_GREATER int:3)";
	}
	
	private String getContainsAnyCondition1(){
		return "test:aListABC OP_CONTAINSANY test:aListDEF";
	}
	
	private String getContainsAnyCondition2(){
		return "test:aListABC OP_CONTAINSANY test:aListCDE";
	}
	
	private String getIsEmptyCondition1(){
		return "test:aListABC OP_EQUAL empty";
	}
	
	private String getIsEmptyCondition2(){
		return "test:aListEmpty OP_EQUAL empty";
	}
	
	private String getComplexCondition(){
		return "((test:aBoolean OP_EQUAL boolean:true) OP_AND (test:aNumber OP_GREATER int:3)) OP_OR (test:aString OP_EQUAL string:Ein_String)";
	}
	
	private String getVeryComplexCondition(){
		return "(  (((test:aBoolean OP_EQUAL boolean:false) OP_OR (test:aNumber OP_GREATEROREQUAL int:3)) OP_AND ((test:aString OP_EQUAL string:KEin_String) OP_OR (test:aBoolean OP_NOTEQUAL boolean:false))) OP_AND ((test:aNumber OP_EQUAL int:2) OP_OR (test:aString OP_SMALLER string:Ein_String))    ) OP_OR (test:aBoolean OP_EQUAL boolean:true)";
	}
	
	private String getInvalidCondition(){
		return "(test:aBoolean OP_INVALID boolean:false)";
	}
	
	/**
	 * A SimpleObjectContext preloaded with the keys that the condition strings above refer to.
	 */
	private static class DummyContext extends SimpleObjectContext {
		
		public DummyContext(){
			init();
		}
		
		/**
		 * Set up the context map.
		 */
		private void init(){
			this.putObject("test:aBoolean", Boolean.TRUE);
			// The value 3 sits on the boundary: "OP_GREATER int:3" is false while
			// "OP_GREATEROREQUAL int:3" is true.
			this.putObject("test:aNumber", Integer.valueOf(3));
			this.putObject("test:aString", "Ein_String");
			this.putObject("test:aListABC", CollectionUtil.createList(new String[]{"a","b","c"}));
			this.putObject("test:aListCDE", CollectionUtil.createList(new String[]{"c","d","e"}));
			this.putObject("test:aListDEF", CollectionUtil.createList(new String[]{"d","e","f"}));
			this.putObject("test:aListEmpty", Collections.EMPTY_LIST);
		}
	}
	
	/**
	 * Create a EWE {@link Test}, i.e. a {@link TestSetup} to initialize the knowledge
	 * base.
	 * 
	 * @return The test.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite(TestConditionTree.class);
		// The suite is wrapped so that the EWE environment is set up around these tests.
		return EWETestSetup.createEWETestSetup(suite);
	}

}
