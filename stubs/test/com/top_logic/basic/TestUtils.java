/*
 * Stand-in for the host platform's class of this name: static helpers for test suites.
 */
package test.com.top_logic.basic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Static helpers for test suites.
 */
public final class TestUtils {

	/**
	 * Sorts the direct tests of the given {@link TestSuite} by their {@link Object#toString()};
	 * other tests are left as they are.
	 *
	 * @throws IllegalStateException
	 *         If the tests of the suite cannot be accessed.
	 */
	public static void rearrange(Test test) {
		if (!(test instanceof TestSuite)) {
			return;
		}
		Vector<Test> tests = testsOf((TestSuite) test);
		List<Test> sorted = new ArrayList<>(tests);
		sorted.sort(Comparator.comparing(String::valueOf));
		tests.clear();
		tests.addAll(sorted);
	}

	@SuppressWarnings("unchecked")
	private static Vector<Test> testsOf(TestSuite suite) {
		try {
			Field field = TestSuite.class.getDeclaredField("fTests");
			field.setAccessible(true);
			return (Vector<Test>) field.get(suite);
		} catch (ReflectiveOperationException | RuntimeException ex) {
			throw new IllegalStateException("Cannot access the tests of suite '" + suite.getName() + "'.", ex);
		}
	}
}
