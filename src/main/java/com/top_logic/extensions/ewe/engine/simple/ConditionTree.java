package com.top_logic.extensions.ewe.engine.simple;

import com.top_logic.extensions.ewe.engine.ObjectContext;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.IntPredicate;

/**
 * A condition of a transition: comparisons <code>operand OP operand</code>, joined by
 * {@link #OP_AND} and {@link #OP_OR} (which binds weaker) and grouped by parentheses.
 * 
 * <p>
 * An operand is a literal (<code>boolean:true</code>, <code>int:3</code>,
 * <code>string:text</code>, <code>empty</code>) or the name of an object in the
 * {@link ObjectContext} the condition is evaluated against.
 * </p>
 */
public class ConditionTree {

	/** Both sides hold. */
	public static final String OP_AND = "OP_AND";

	/** One side holds. */
	public static final String OP_OR = "OP_OR";

	/** The operands are equal; numbers compare by value, <code>empty</code> matches an empty collection. */
	public static final String OP_EQUAL = "OP_EQUAL";

	/** The operands are not equal. */
	public static final String OP_NOTEQUAL = "OP_NOTEQUAL";

	/** The left operand is greater than the right one. */
	public static final String OP_GREATER = "OP_GREATER";

	/** The left operand is greater than or equal to the right one. */
	public static final String OP_GREATEROREQUAL = "OP_GREATEROREQUAL";

	/** The left operand is smaller than the right one. */
	public static final String OP_SMALLER = "OP_SMALLER";

	/** The two collections have an element in common. */
	public static final String OP_CONTAINSANY = "OP_CONTAINSANY";

	private static final List<String> COMPARISONS =
		Arrays.asList(OP_EQUAL, OP_NOTEQUAL, OP_GREATER, OP_GREATEROREQUAL, OP_SMALLER, OP_CONTAINSANY);

	private final String _operator;

	private final ConditionTree _left;

	private final ConditionTree _right;

	private final String _leftOperand;

	private final String _rightOperand;

	private ConditionTree(String anOperator, ConditionTree aLeft, ConditionTree aRight, String aLeftOperand,
			String aRightOperand) {
		_operator = anOperator;
		_left = aLeft;
		_right = aRight;
		_leftOperand = aLeftOperand;
		_rightOperand = aRightOperand;
	}

	/**
	 * Parses the given condition.
	 * 
	 * @throws IllegalArgumentException
	 *         If the condition is malformed or uses an unknown operator.
	 */
	public static ConditionTree buildConditionTree(String aCondition) {
		Deque<String> theTokens = new ArrayDeque<>(
			Arrays.asList(aCondition.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")));
		ConditionTree theTree = parseOr(theTokens);
		if (!theTokens.isEmpty()) {
			throw new IllegalArgumentException("Unexpected '" + theTokens.peek() + "' in condition: " + aCondition);
		}
		return theTree;
	}

	private static ConditionTree parseOr(Deque<String> someTokens) {
		ConditionTree theTree = parseAnd(someTokens);
		while (OP_OR.equals(someTokens.peek())) {
			someTokens.pop();
			theTree = new ConditionTree(OP_OR, theTree, parseAnd(someTokens), null, null);
		}
		return theTree;
	}

	private static ConditionTree parseAnd(Deque<String> someTokens) {
		ConditionTree theTree = parseOperand(someTokens);
		while (OP_AND.equals(someTokens.peek())) {
			someTokens.pop();
			theTree = new ConditionTree(OP_AND, theTree, parseOperand(someTokens), null, null);
		}
		return theTree;
	}

	private static ConditionTree parseOperand(Deque<String> someTokens) {
		if ("(".equals(someTokens.peek())) {
			someTokens.pop();
			ConditionTree theTree = parseOr(someTokens);
			if (!")".equals(next(someTokens))) {
				throw new IllegalArgumentException("Missing ')' in condition.");
			}
			return theTree;
		}
		String theLeft = next(someTokens);
		String theOperator = next(someTokens);
		if (!COMPARISONS.contains(theOperator)) {
			throw new IllegalArgumentException("Unknown operator '" + theOperator + "' in condition.");
		}
		return new ConditionTree(theOperator, null, null, theLeft, next(someTokens));
	}

	private static String next(Deque<String> someTokens) {
		if (someTokens.isEmpty()) {
			throw new IllegalArgumentException("Condition ends too early.");
		}
		return someTokens.pop();
	}

	/**
	 * The value of a literal operand, <code>null</code> if the operand is no literal.
	 * <code>int:</code> literals give a {@link Long}, <code>empty</code> an empty list.
	 */
	public static Object parseLiteral(String anOperand) {
		if (anOperand.startsWith("boolean:")) {
			return Boolean.valueOf(anOperand.substring("boolean:".length()));
		}
		if (anOperand.startsWith("int:")) {
			return Long.valueOf(anOperand.substring("int:".length()));
		}
		if (anOperand.startsWith("string:")) {
			return anOperand.substring("string:".length());
		}
		if ("empty".equals(anOperand)) {
			return Collections.emptyList();
		}
		return null;
	}

	/**
	 * The number of comparisons and operators in this tree.
	 */
	public int getSize() {
		return _left == null ? 1 : 1 + _left.getSize() + _right.getSize();
	}

	/**
	 * Whether this condition holds for the objects of the given context.
	 */
	public boolean isFullfilled(ObjectContext aContext) {
		switch (_operator) {
			case OP_AND:
				return _left.isFullfilled(aContext) && _right.isFullfilled(aContext);
			case OP_OR:
				return _left.isFullfilled(aContext) || _right.isFullfilled(aContext);
			default:
				return compare(value(_leftOperand, aContext), value(_rightOperand, aContext));
		}
	}

	private static Object value(String anOperand, ObjectContext aContext) {
		Object theLiteral = parseLiteral(anOperand);
		return theLiteral != null ? theLiteral : aContext.getObject(anOperand);
	}

	private boolean compare(Object aLeft, Object aRight) {
		switch (_operator) {
			case OP_EQUAL:
				return isEqual(aLeft, aRight);
			case OP_NOTEQUAL:
				return !isEqual(aLeft, aRight);
			case OP_GREATER:
				return order(aLeft, aRight, theOrder -> theOrder > 0);
			case OP_GREATEROREQUAL:
				return order(aLeft, aRight, theOrder -> theOrder >= 0);
			case OP_SMALLER:
				return order(aLeft, aRight, theOrder -> theOrder < 0);
			default:
				return !Collections.disjoint(asCollection(aLeft), asCollection(aRight));
		}
	}

	private static boolean isEqual(Object aLeft, Object aRight) {
		if (aLeft instanceof Number && aRight instanceof Number) {
			return order(aLeft, aRight, theOrder -> theOrder == 0);
		}
		if (aRight instanceof Collection && ((Collection<?>) aRight).isEmpty()) {
			return asCollection(aLeft).isEmpty();
		}
		return Objects.equals(aLeft, aRight);
	}

	/**
	 * Whether the order of the two values passes the given test; values without an order between
	 * them (such as <code>null</code>) pass none.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static boolean order(Object aLeft, Object aRight, IntPredicate aTest) {
		if (aLeft instanceof Number && aRight instanceof Number) {
			return aTest.test(Double.compare(((Number) aLeft).doubleValue(), ((Number) aRight).doubleValue()));
		}
		if (aLeft instanceof Comparable && aRight != null && aLeft.getClass() == aRight.getClass()) {
			return aTest.test(((Comparable) aLeft).compareTo(aRight));
		}
		return false;
	}

	private static Collection<?> asCollection(Object aValue) {
		return aValue == null ? Collections.emptyList() : (Collection<?>) aValue;
	}

}
