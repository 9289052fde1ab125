/*
 * Stand-in for the host platform's class of this name: base of the test-setup factory classes.
 */
package test.com.top_logic;

/**
 * Base of classes whose static methods wrap tests into setups.
 */
public abstract class TLTestSetup {

	/**
	 * For subclasses, which declare no constructor of their own.
	 */
	protected TLTestSetup() {
		super();
	}
}
