/*
 * Stand-in for the host platform's class of this name: base class of the platform's test cases.
 */
package test.com.top_logic.basic;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.TreeSet;

import com.top_logic.basic.LogProtocol;
import com.top_logic.basic.Logger;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Base class of test cases; optionally reports the run time of each test and collects the tests
 * of a package.
 */
public abstract class BasicTestCase extends TestCase {

	private static final String CLASS_SUFFIX = ".class";

	private static final String COLLECTOR_NAME = "TestAll";

	/**
	 * When <code>true</code>, each test prints its name and run time in milliseconds to
	 * {@link System#out}.
	 */
	protected static boolean SHOW_TIME;

	/**
	 * Creates a {@link BasicTestCase} without a name.
	 */
	public BasicTestCase() {
		super();
	}

	/**
	 * Creates a {@link BasicTestCase} running the test method of the given name.
	 */
	public BasicTestCase(String name) {
		super(name);
	}

	/**
	 * Runs the test, printing its run time if {@link #SHOW_TIME} is set.
	 */
	@Override
	public void runBare() throws Throwable {
		if (!SHOW_TIME) {
			super.runBare();
			return;
		}
		long start = System.nanoTime();
		try {
			super.runBare();
		} finally {
			long millis = (System.nanoTime() - start) / 1_000_000;
			System.out.println(getClass().getName() + "." + getName() + ": " + millis + " ms");
		}
	}

	/**
	 * Collects the test classes of a package found in the class directories of the context class
	 * loader.
	 *
	 * <p>
	 * For each public, concrete, top-level class not named "TestAll", sorted by name, the suite
	 * contains the result of its public static <code>suite()</code> method, if it declares one,
	 * else a {@link TestSuite} of the class, if it is a {@link TestCase}; other classes are
	 * skipped. Problems are reported to the log and added as failing warning tests.
	 * </p>
	 *
	 * @param packageName
	 *        The package to search.
	 * @param log
	 *        Receives the problems.
	 * @param recursive
	 *        Whether to search the sub-packages, too.
	 * @return A suite named after the package.
	 */
	public static Test createTests(String packageName, LogProtocol log, boolean recursive) {
		TestSuite suite = new TestSuite(packageName);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		SortedSet<String> classNames = new TreeSet<>();
		try {
			Enumeration<URL> roots = loader.getResources(packageName.replace('.', '/'));
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if (!"file".equals(root.getProtocol())) {
					Logger.warn("Tests in '" + root + "' are skipped: not a class directory.", BasicTestCase.class);
					continue;
				}
				collectClassNames(new File(root.toURI()), packageName, recursive, classNames);
			}
		} catch (IOException | URISyntaxException ex) {
			reportProblem(suite, log, "Cannot search package '" + packageName + "' for tests.", ex);
		}
		for (String className : classNames) {
			addTest(suite, log, loader, className);
		}
		return suite;
	}

	private static void collectClassNames(File dir, String packageName, boolean recursive, SortedSet<String> result) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String fileName = file.getName();
			if (file.isDirectory()) {
				if (recursive) {
					collectClassNames(file, packageName + "." + fileName, true, result);
				}
			} else if (fileName.endsWith(CLASS_SUFFIX) && fileName.indexOf('$') < 0) {
				result.add(packageName + "." + fileName.substring(0, fileName.length() - CLASS_SUFFIX.length()));
			}
		}
	}

	private static void addTest(TestSuite suite, LogProtocol log, ClassLoader loader, String className) {
		Class<?> cls;
		try {
			cls = Class.forName(className, false, loader);
		} catch (ClassNotFoundException | LinkageError ex) {
			reportProblem(suite, log, "Cannot load test class '" + className + "'.", ex);
			return;
		}
		int modifiers = cls.getModifiers();
		if (!Modifier.isPublic(modifiers) || Modifier.isAbstract(modifiers)
			|| cls.getEnclosingClass() != null || COLLECTOR_NAME.equals(cls.getSimpleName())) {
			return;
		}
		Method suiteMethod = suiteMethod(cls);
		if (suiteMethod != null) {
			try {
				suite.addTest((Test) suiteMethod.invoke(null));
			} catch (InvocationTargetException ex) {
				reportProblem(suite, log, "suite() of '" + className + "' failed.", ex.getCause());
			} catch (IllegalAccessException ex) {
				reportProblem(suite, log, "Cannot call suite() of '" + className + "'.", ex);
			}
		} else if (TestCase.class.isAssignableFrom(cls)) {
			suite.addTest(new TestSuite(cls));
		}
	}

	private static Method suiteMethod(Class<?> cls) {
		try {
			Method method = cls.getDeclaredMethod("suite");
			int modifiers = method.getModifiers();
			if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
				&& Test.class.isAssignableFrom(method.getReturnType())) {
				return method;
			}
			return null;
		} catch (NoSuchMethodException ex) {
			return null;
		}
	}

	private static void reportProblem(TestSuite suite, LogProtocol log, String message, Throwable ex) {
		log.error(message, ex);
		suite.addTest(TestSuite.warning(message + " " + ex));
	}
}
