/*
 * Checks that DataobjectPersistency stores named values under a TLID and reads them back. The
 * tests cover single values, whole maps, the list of element names, repeated reads of one key, and
 * the copy held by the DataManager. Each test takes a fresh id from DummyIDFactory, so no test
 * sees another's values. suite runs the tests with the JournalManager and DataManager modules
 * started, and tearDown flushes the journal after each test.
 */
package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.DummyIDFactory;
import com.top_logic.basic.TLID;
import com.top_logic.dob.persist.DataManager;
import com.top_logic.extensions.ewe.DataobjectPersistency;
import com.top_logic.knowledge.journal.JournalManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import test.com.top_logic.basic.BasicTestCase;

public class TestPersistency extends BasicTestCase {

	public void testSetValueGetValue() throws Exception{
		Object theOriginal  = "BroccoliProject";
		TLID id = DummyIDFactory.createId();
		DataobjectPersistency.getInstance().setValue(id, "projectName", theOriginal);
		Object theResult = DataobjectPersistency.getInstance().getValue(id, "projectName");
		assertEquals(theOriginal, theResult);
	}

	public void testSetValuesGetValues() throws Exception{
		Map theTestProcess = new HashMap();
		theTestProcess.put("projectName", "BroccoliProject");
		theTestProcess.put("startDate"  , "24.12.2002");
		theTestProcess.put("endDate"    , "Sanktnimmerleinstag");
		TLID id = DummyIDFactory.createId();

		DataobjectPersistency.getInstance().setValues(id, theTestProcess);
		Map theResultMap = DataobjectPersistency.getInstance().getValues(id);
		// Equal sizes together with equal values for every input key mean the stored map matches
		// the input, with no extra keys returned.
		assertEquals(theTestProcess.size(), theResultMap.size());
		Iterator it = theTestProcess.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry theEntry = (Map.Entry) it.next();
			Object theOriginal = theEntry.getValue();
			Object theResult = theResultMap.get(theEntry.getKey());
			assertEquals(theOriginal, theResult);
		}

	}

	public void testSetValuesGetElementNames() throws Exception{
		Map theTestProcess = new HashMap();
		theTestProcess.put("projectName", "BroccoliProject");
		theTestProcess.put("startDate"  , "24.12.2002");
		theTestProcess.put("endDate"    , "Sanktnimmerleinstag");
		TLID id = DummyIDFactory.createId();

		DataobjectPersistency.getInstance().setValues(id, theTestProcess);

		List theElementNames = DataobjectPersistency.getInstance().getElementNames(id);
		// Names are checked by count and containment only, so their order does not matter.
		assertEquals(theTestProcess.size(), theElementNames.size());
		Iterator it = theTestProcess.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry theEntry = (Map.Entry) it.next();
			assertTrue(theElementNames.contains(theEntry.getKey()));
		}
	}

	public void testCache() throws Exception{

		Object theOriginal  = "BroccoliProject";
		TLID id = DummyIDFactory.createId();

		DataobjectPersistency.getInstance().setValue(id, "projectName", theOriginal);

		Object theResult = DataobjectPersistency.getInstance().getValue(id, "projectName");
		assertEquals(theOriginal, theResult);

		// cause caching:
		theResult = DataobjectPersistency.getInstance().getValue(id, "projectName");
		assertEquals(theOriginal, theResult);
	}

	/**
	 * The values are held by the {@link DataManager} under their id, not by the cache alone.
	 */
	public void testValuesHeldByDataManager() throws Exception {
		TLID id = DummyIDFactory.createId();
		DataobjectPersistency.getInstance().setValue(id, "projectName", "BroccoliProject");
		// Reads the value back through DataManager.load with the same id, bypassing
		// DataobjectPersistency.
		assertEquals("BroccoliProject", DataManager.getInstance().load(id).get("projectName"));
	}

	@Override
	protected void tearDown() throws Exception {
		// Writes out pending journal entries after each test, before the base class tears down.
		JournalManager.getInstance().flush();
		super.tearDown();
	}	
	
	// Initialization
	// **************

	/**
	 * Creates a {@link TestPersistency}.
	 */
	public TestPersistency(String aName) {
		super(aName);
	}

	// Test suite
	// **********

	/**
	 * Configures all test cases in this class.
	 */
	public static Test suite() {
		Test t = new TestSuite(TestPersistency.class);
		// Starts the JournalManager and DataManager modules around the suite, since
		// DataobjectPersistency and the journal flush in tearDown rely on them.
		t = EWETestSetup.createEWETestSetup(t,
			JournalManager.Module.INSTANCE, DataManager.Module.INSTANCE);
		return t;
	}
	
	/**
	 * Main program for stand alone execution.
	 */
	public static void main(String[] argv) {
		TestRunner.run(suite());
	}

}
