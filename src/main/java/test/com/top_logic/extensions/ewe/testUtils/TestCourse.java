package test.com.top_logic.extensions.ewe.testUtils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Provides an expected execution course.
 * <br/>
 * Each TestCourse is built from an array.
 * Each String element in the array expects an activity;
 * a name ending with * allows any number of executions,
 * a name ending with + expects at least one execution.
 * Each nested array element holds alternative sub courses,
 * every one of them given as an array itself.
 */
public class TestCourse {

	public static final String ANY_NUMBER_WILD_CARD = "*";
	public static final String AT_LEAST_ONCE_WILD_CARD = "+";
	/**
	 * Each element is either an activity name, possibly ending in a wildcard, or a Collection of
	 * alternative TestCourses.
	 */
	private List course = new ArrayList();
	
	/**
	 * Creates a {@link TestCourse}.
	 */
	public TestCourse(Object[] anArray) {
		addFromArray(anArray);
	}
	
	/**
	 * Is this course empty.
	 */
	public boolean isEmpty() {
		if (course == null) return true;
		if (course.isEmpty()) return true;
		// Two or more steps never count as empty, even when every step is optional, for example
		// ["a*", "b*"].
		if (course.size() > 1) return false;
		// only 1 elem
		Object theElement = course.get(0);
		if (theElement instanceof String) {
			String theActivity = (String) theElement;
			// A lone "a*" may run zero times, so the course counts as empty. A lone "a" or "a+"
			// does not.
			if (!theActivity.endsWith(ANY_NUMBER_WILD_CARD)) return false;
			return true;
		}
		// loop
		Iterator theIt = ((Collection) theElement).iterator();
		while (theIt.hasNext()) {
			TestCourse theCourse = (TestCourse) theIt.next();
			if (!theCourse.isEmpty()) return false;
		}
		return true;
	}
	
	/**
	 * Takes an activity name from this course.
	 * If a string matches directly it is popped,
	 * if a String ends with *, accept the execution (it stays in the course)
	 * if a String ends with +, accept the execution and replace + by *
	 * @param anActivityName The expected activity
	 * @return true If the activity execution was expected
	 */
	public boolean popActivity(String anActivityName) {
		boolean theResult = false;
		// A null or empty course accepts no activity.
		if (course == null) return theResult;
		if (course.isEmpty()) return theResult;
		Object theHead = course.get(0);
		if (theHead instanceof Collection) {
			Collection theCollection = (Collection) theHead;
			Iterator theIt = theCollection.iterator();
			// Alternatives are tried in order, and the first one that accepts the activity wins.
			while (theIt.hasNext() && !theResult) {
				TestCourse theCourse = (TestCourse) theIt.next();
				theResult = theCourse.popActivity(anActivityName);
				// This runs even when the pop failed, so an alternative that is already complete
				// is dropped from the group.
				if (theCourse.isEmpty()) theIt.remove();
			}
			// Once all alternatives are gone, the whole group step leaves the course.
			if (theCollection.isEmpty()) course.remove(0);
		} else {
			String theActivityName = (String) theHead;
			if (theActivityName.equals(anActivityName)) {
				course.remove(0);
				theResult = true;
			} else if (theActivityName.equals(anActivityName + ANY_NUMBER_WILD_CARD)) {
				// Allow forever
				theResult = true;
			} else if (theActivityName.equals(anActivityName + AT_LEAST_ONCE_WILD_CARD)) {
				// Allow forever
				course.set(0, anActivityName + ANY_NUMBER_WILD_CARD);
				// "a+" becomes "a*" after its first match. Further executions are then allowed,
				// and the step may also be skipped.
				theResult = true;
			} else if (theActivityName.endsWith(ANY_NUMBER_WILD_CARD) && course.size() > 1 && course.get(1) instanceof Collection) {
				// Look down into the group: the optional step is skipped if the group takes the activity
				course.remove(0);
				theResult = popActivity(anActivityName);
				if (!theResult) course.add(0, theActivityName);
			} else if (theActivityName.endsWith(ANY_NUMBER_WILD_CARD) && course.size() > 1) {
				// Look down
				theActivityName = (String) course.get(1);
				if (theActivityName.equals(anActivityName)) {
					course.remove(0);
					course.remove(0);
					theResult = true;
				} else if (theActivityName.equals(anActivityName + ANY_NUMBER_WILD_CARD)) {
					// Allow forever
					course.remove(0);
					theResult = true;
				} else if (theActivityName.equals(anActivityName + AT_LEAST_ONCE_WILD_CARD)) {
					// Allow forever
					course.remove(0);
					// For example, ["a*", "b+"] becomes ["b*"] after popping "b".
					course.set(0, anActivityName + ANY_NUMBER_WILD_CARD);
					theResult = true;
				}
			}
		}
		return theResult;
	}
	
	/**
	 * Adds a step.
	 * @param aStep The step to add, a String or a Collection of TestCourses
	 */
	private void addStep(Object aStep) {
		course.add(aStep);
	}
	
	/**
	 * Adds the steps given by the array; nested arrays become collections of sub courses.
	 * @param anArray The steps to add
	 */
	private void addFromArray(Object[] anArray) {
		for (int i = 0; i < anArray.length; i++) {
			if (anArray[i] instanceof String) {
				addStep(anArray[i]);
			} else {
				// Every non-String element must be an array whose entries are themselves arrays,
				// one for each alternative sub course.
				Object[] theArray = (Object[]) anArray[i];
				Collection theColl = new ArrayList(theArray.length);
				for (int j = 0; j < theArray.length; j++) {
					theColl.add(new TestCourse((Object[]) theArray[j])); 
				}
				addStep(theColl);
			}
		}
	}
	
	/** @see java.lang.Object#toString()       */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[ ");
		Iterator theIt = course.iterator();
		while (theIt.hasNext()) {
			Object theElement = theIt.next();
			if (theElement instanceof String) {
				result.append(theElement);
				result.append(" ");
			} else { // not String
				Collection theColl = (Collection) theElement;
				Iterator theCollIt = theColl.iterator();
				while (theCollIt.hasNext()) {
					TestCourse theCourse = (TestCourse) theCollIt.next();
					result.append(theCourse.toString());
					result.append(" ");
				}
			}
		}
		result.append("]");
		return result.toString();
	}

	/**
	 * Prints this course, one step per line, each line starting with the given prefix.
	 */
	public void print(String aPrefix, PrintStream out) {
		Iterator theIt = course.iterator();
		while (theIt.hasNext()) {
			Object theElement = theIt.next();
			if (theElement instanceof String) {
				out.print(aPrefix);
				out.print(theElement);
				out.println();
			} else { // not String
				Collection theColl = (Collection) theElement;
				Iterator theCollIt = theColl.iterator();
				while (theCollIt.hasNext()) {
					TestCourse theCourse = (TestCourse) theCollIt.next();
					// Non-last alternatives are indented with "| " so a vertical bar joins them to
					// the next "+>". The last one gets blank indentation.
					boolean isNotLast = theCollIt.hasNext();
					out.print(aPrefix);
					out.print("+>");
					out.println();
					if (isNotLast) {
						theCourse.print(aPrefix + "| ", out);
					} else {
						theCourse.print(aPrefix + "  ", out);
						
					}
				}
			}
		}
	}
	
}
