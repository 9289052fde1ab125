package test.com.top_logic.extensions.ewe;

import com.top_logic.basic.sql.ConnectionPool;
import com.top_logic.basic.sql.ConnectionPoolRegistry;
import com.top_logic.basic.sql.PooledConnection;
import com.top_logic.extensions.ewe.EWEConfiguration;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.driver.WorkflowContext;
import com.top_logic.extensions.ewe.model.Activity;
import com.top_logic.extensions.ewe.model.EWEWorkflow;
import com.top_logic.extensions.ewe.model.ModelFactory;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivityInstance;
import com.top_logic.extensions.ewe.performer.Performer;
import com.top_logic.extensions.ewe.persistency.PersistencyManager;
import com.top_logic.extensions.ewe.wrap.WorkflowInstance;
import com.top_logic.extensions.ewe.wrap.WorkflowInstanceWrapperFactory;
import com.top_logic.knowledge.service.KBUtils;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.knowledge.service.PersistencyLayer;
import com.top_logic.knowledge.service.Transaction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Static class helping with common test tasks.
 */
public class EWETestHelper {

	/**
	 * Wildcard count: values stored under it apply to every count of an activity.
	 */
	public final static Integer ANY_COUNT = -1;

	/**
	 * Wildcard activity id: values stored under it with ANY_COUNT apply to every activity.
	 */
	public final static String ANY_ACTIVITY = "__ANY_ACTIVITY__";

	/**
	 * Key under which the assignee name for an activity is stored.
	 */
	public final static String ASSIGNEE_KEY = "__ASSIGNEE_KEY__";

	/**
	 * Create a number of processes using the same workflow and as well as the same activities and
	 * data jams the same do not overlap.
	 * 
	 * @param aWFId
	 *        the id of the workflow to get the processes for
	 * @param aTDC
	 *        the data to use
	 * @param someProcessNames
	 *        the various process names/instances for the processes created
	 * @param someActivities
	 *        the various activity-ids to create processes for
	 * @param someStartDates
	 *        the start dates of the activities
	 * @param someLockIds
	 *        the ids used to lock the processes
	 * @param addToAgenda
	 *        <code>true</code> activities should be added to agenda
	 * @throws Exception
	 *         Thrown on error
	 */
	@SuppressWarnings("javadoc")
	public static void createProcesses(String aWFId, TestDataContainer aTDC, String[] someProcessNames, String[] someActivities,
			Date[][] someStartDates, String[][] someLockIds, boolean addToAgenda) throws Exception {
		// Process count is the shorter of names and start-date rows; e.g. 3 names and 2 rows
		// create 2 processes.
		int max = someProcessNames.length < someStartDates.length ? someProcessNames.length : someStartDates.length;
		for (int count = 0; count < max; count++) {
			aTDC.setProcessName(someProcessNames[count]);
			WorkflowProcess theWP = createWorkflowWithoutStarting(aWFId, aTDC);
			// Each someStartDates row needs someActivities.length + 1 dates, because activity i
			// ends where i+1 starts; e.g. 2 activities need 3 dates. Each someLockIds row needs
			// one id per activity.
			for (int actCount = 0; actCount < someActivities.length; actCount++) {
				Activity theActivity = theWP.getModel().getActivities().get(someActivities[actCount]);
				String theLockId = someLockIds[count][actCount];
				Date theStartDate = someStartDates[count][actCount];
				// The lock date is always the start date.
				Date theLockDate = someStartDates[count][actCount];
				Date theEndDate = someStartDates[count][actCount + 1];
				WorkflowProcessActivityInstance theWPAI = ModelFactory.createProcessActivityInstance(theStartDate,
						theLockDate, theEndDate, theLockId);
				List<WorkflowProcessActivityInstance> theInstances = new ArrayList<>(1);
				theInstances.add(theWPAI);
				WorkflowProcessActivity theWPA = ModelFactory.createProcessActivity(theActivity,
						WorkflowProcessActivity.STATE_OPEN, 0, new HashSet<>(), theInstances, theWP);
				theWP.addActivity(theWPA);
			}
			if (addToAgenda ) {
			    // Only the last listed activity is put on the agenda.
			    theWP.addToAgenda(someActivities[someActivities.length-1], 1);	
			}
		}
	}

	/**
	 * Create a new WorkflowProcess with the given name using the given workflow.
	 * 
	 * @param aTDC
	 *        the test data container to get the data to work with from.
	 * @return the created WorkflowProcess instance
	 * @throws Exception
	 * @ if an error occures in the persistency layer.
	 */
	public static WorkflowProcess createWorkflow(TestDataContainer aTDC) throws Exception {	
		return createWorkflow(aTDC.getWorkflowId(), aTDC);
	}

	/**
	 * Create a new WorkflowProcess with the given name using the given workflow.
	 * 
	 * @param aWFName
	 *        the name of the workflow to be used
	 * @param aTDC
	 *        the test data container to get the process name from.
	 * @return the created WorkflowProcess instance
	 * @throws Exception
	 * @ if an error occures in the persistency layer.
	 */
	public static WorkflowProcess createWorkflow(String aWFName, TestDataContainer aTDC) throws Exception {
		return createWorkflow(aWFName, aTDC.getProcessName());
	}

	/**
	 * Create a new WorkflowProcess with the given name using the given workflow.
	 * 
	 * @param aWFName
	 *        the name of the workflow to be used.
	 * @param aProcessName
	 *        the name of the process.
	 * @return the created WorkflowProcess instance
	 * @throws Exception
	 * @ if an error occures in the persistency layer.
	 */
	public static WorkflowProcess createWorkflow(String aWFName,  String aProcessName)
			throws Exception {
		KnowledgeBase kb = PersistencyLayer.getKnowledgeBase();
		try (Transaction tx = kb.beginTransaction()) {
			WorkflowInstanceWrapperFactory theWWF = WorkflowInstanceWrapperFactory.getInstance();
			WorkflowInstance theWFI = theWWF.createWorkflowInstance(aProcessName, aWFName);
			// The new process is found by the wrapped object name of the instance just created.
			WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(KBUtils.getWrappedObjectName(theWFI));
			// Unlike createWorkflowWithoutStarting, this process is put on the agenda.
			theProcess.addToAgenda(null, 1);
			ConnectionPool pool = ConnectionPoolRegistry.getDefaultConnectionPool();
			// The write connection is always returned to the pool; if storing throws, the
			// transaction is rolled back.
			PooledConnection connection = pool.borrowWriteConnection();
			try {
				 PersistencyManager.storeProcess(connection, theProcess);
			} finally {
				pool.releaseWriteConnection(connection);
			}				
			tx.commit();
			return theProcess;
		}
	}

	/**
	 * Create a new WorkflowProcess with the given name using the given workflow <b>without</b>
	 * starting the Workflowprocess.<br />
	 * <b>Note:</b> Stores the process via {@link PersistencyManager#storeProcess} without opening
	 * a KB transaction.
	 * 
	 * @param aWFName
	 *        the name of the workflow to be used.
	 * @param aTDC
	 *        the test data container to work with.
	 * @return the created WorkflowProcess instance
	 * @throws Exception
	 * @ if an error occures in the persistency layer.
	 */
	private static WorkflowProcess createWorkflowWithoutStarting(String aWFName, TestDataContainer aTDC) throws Exception {
		WorkflowInstanceWrapperFactory theWWF = WorkflowInstanceWrapperFactory.getInstance();
		WorkflowInstance theWFI = theWWF.createWorkflowInstance(aTDC.getProcessName(), aWFName);
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(KBUtils.getWrappedObjectName(theWFI));
		ConnectionPool pool = ConnectionPoolRegistry.getDefaultConnectionPool();
		PooledConnection connection = pool.borrowWriteConnection();
		try {
			 PersistencyManager.storeProcess(connection, theProcess);
		} finally {
			pool.releaseWriteConnection(connection);
		}		
		return theProcess;
	}

	/**
	 * Load the workflow defined in the given file into the engine.
	 * 
	 * @param fileName
	 *        the name of the file containing the workflow definition.
	 * @return the loaded EWEWorkflow
	 * @throws Exception
	 *         Thrown on error wile loading the workflow.
	 */
	public static EWEWorkflow loadWorkflow(String fileName) throws Exception {
		// Setting the current version makes the loaded version the one used for new processes of
		// this workflow id.
		KnowledgeBase kb = PersistencyLayer.getKnowledgeBase();
		try (Transaction tx = kb.beginTransaction()) {
			File theFile = new File(fileName);
			WorkflowContext wfContext = EWEDriver.getWorkflowContext();
			EWEWorkflow theWF = wfContext.createWorkflowFromModelerModel(theFile);
			wfContext.setCurrentWorkflowVersion(theWF.getId(), theWF.getVersion());
			tx.commit();
			return theWF;
		}
	}


	/**
	 * Data container used during testing of workflows.
	 */
	public static class TestDataContainer {
		private String workflowDefinitionFileName;

		private String workflowId;

		private String workflowVersion;

		private String processName;

		/**
		 * Performer id to implementation class; copied into the engine configuration by
		 * initContext.
		 */
		private Map<String, Class<? extends Performer>> performerMapping = new HashMap<>();

		/**
		 * Activity id to count to key to value; count may be ANY_COUNT.
		 */
		public Map<String, Map<Integer, Map<String, Object>>> activityMap = new HashMap<>();

		/**
		 * Create a new TestDataContainer.
		 */
		public TestDataContainer() {
			super();
		}

		/**
		 * Get the Class implementing the given performer ID.
		 * 
		 * @param performerId
		 *        the ID of the Performer you want the class for
		 * @return the Class implementing the Performer with the given id.
		 */
		public Class<? extends Performer> getPerformerMapping(String performerId) {
			return performerMapping.get(performerId);
		}

		/**
		 * Set a mapping for the Performer with the given id.
		 *
		 * @param id
		 *        the id of the Performer you are mapping
		 * @param theClass
		 *        the class of the Performer you want to map.
		 * @return this TestDataContainer for chaining.
		 */
		public TestDataContainer setPerformerMapping(String id, Class<? extends Performer> theClass) {
			performerMapping.put(id, theClass);
			return this;
		}

		/**
		 * Set the name of the file containing the WorkflowDefinition to be used.
		 *
		 * @param fileName
		 *        the name of the file to be used
		 * @return this {@link TestDataContainer} for chaining.
		 */
		public TestDataContainer setWorkflowDefinitionFileName(String fileName) {
			this.workflowDefinitionFileName = fileName;
			return this;
		}

		/**
		 * Get the name of the file containing the WorkflowDefinition to be used.
		 * 
		 * @return the name of the file.
		 */
		public String getWorkflowDefinitionFileName() {
			return workflowDefinitionFileName;
		}

		/**
		 * Set the id of the workflow to be used.
		 *
		 * @param workflowId
		 *        the id of the workflow. If not set before, the workflow Definition name is set to
		 *        "test/data/workflow/" + workflowId + ".tlw" and the workflow Version is set to
		 *        "1.0".<br />
		 *        Values set before are kept.
		 * @return this {@link TestDataContainer} for chaining.
		 */
		public TestDataContainer setWorkflowId(String workflowId) {
			this.workflowId = workflowId;
			if (workflowDefinitionFileName == null) {
				workflowDefinitionFileName = EWETestUtils.WORKFLOW_DEFINITION_ROOT + workflowId + ".tlw";
			}
			if (workflowVersion == null) {
				workflowVersion = "1.0";
			}
			return this;
		}

		/**
		 * Get the id of the workflow to be used.
		 * 
		 * @return the id of the workflow.
		 */
		public String getWorkflowId() {
			return workflowId;
		}

		/**
		 * Set the version of the workflow to be used.
		 * 
		 * @param version
		 *        the version of the workflow to be used/filtered.
		 * @return this {@link TestDataContainer} for chaining.
		 */
		public TestDataContainer setWorkflowVersion(String version) {
			this.workflowVersion = version;
			return this;
		}

		/**
		 * Get the version of the workflow to be used.
		 * 
		 * @return the version of the workflow to be used/filtered.
		 */
		public String getWorkflowVersion() {
			return workflowVersion;
		}

		/**
		 * Set the name of the process to be used.
		 * 
		 * @param processName
		 *        the name of the process to be used/filtered.
		 * @return this {@link TestDataContainer} for chaining.
		 */
		public TestDataContainer setProcessName(String processName) {
			this.processName = processName;
			return this;
		}

		/**
		 * Get the name of the process to be used.
		 * 
		 * @return the name of the process to be used/filtered.
		 */
		public String getProcessName() {
			return processName;
		}

		/**
		 * Set data for an activity.
		 * 
		 * @param activityId
		 *        the ID of the activity
		 * @param count
		 *        the index of the activity in a DO_WHILE loop, is used to avoid data clashes.
		 * @param key
		 *        the key of the information to be retrieved on request.
		 * @param value
		 *        the information to support various activities with data.
		 * @return this {@link TestDataContainer} for chaining.
		 */
		public TestDataContainer setActivityValue(String activityId, Integer count, String key, Object value) {
			Map<Integer, Map<String, Object>> theCountMap = activityMap.get(activityId);
			if (theCountMap == null) {
				theCountMap = new HashMap<>();
				activityMap.put(activityId, theCountMap);
			}
			// Integer keys compare by value, so a boxed -1 finds ANY_COUNT entries.
			Map<String, Object> theActivityValues = theCountMap.get(count);
			if (theActivityValues == null) {
				theActivityValues = new HashMap<>();
				theCountMap.put(count, theActivityValues);
			}
			theActivityValues.put(key, value);
			return this;
		}

		/**
		 * Returns an empty map for an unknown activity, but null for a known activity without data
		 * for this count.
		 */
		public Map<String, Object> getValueMap(String anActivityId, Integer aCount) {
			Map<Integer, Map<String, Object>> theCountMap = activityMap.get(anActivityId);
			if (theCountMap != null) {
				return theCountMap.get(aCount);
			}
			return Collections.<String, Object> emptyMap();
		}

		/**
		 * Get the data for the given ActivityId and count. Note that data set for a
		 * {@link EWETestHelper#ANY_COUNT} and/or {@link EWETestHelper#ANY_ACTIVITY} value is used
		 * too.
		 * 
		 * @param anActivityId
		 *        the ID of the activity to get the value for.
		 * @param aCount
		 *        the index of the activity in a DO_WHILE loop, is used to avoid data clashes.
		 * @param aKey
		 *        the key of the information to be retrieved.
		 * @return the data for the given Id/count combination
		 */
		public Object getValue(String anActivityId, Integer aCount, String aKey) {
			Object theValue = null;
			Map<String, Object> theValueMap = getValueMap(anActivityId, aCount);
			if (theValueMap != null) {
				theValue = theValueMap.get(aKey);
			}
			// Fallback chain: (activity, count), then (activity, ANY_COUNT), then (ANY_ACTIVITY,
			// ANY_COUNT). A lookup on ANY_ACTIVITY with a concrete count does not fall back.
			if (theValue == null) {
				if (ANY_COUNT.equals(aCount) == false && ANY_ACTIVITY.equals(anActivityId) == false) {
					theValue = getValue(anActivityId, ANY_COUNT, aKey);
				} else if (ANY_COUNT.equals(aCount) == true && ANY_ACTIVITY.equals(anActivityId) == false) {
					theValue = getValue(ANY_ACTIVITY, ANY_COUNT, aKey);
				}
			}
			return theValue;
		}

		/**
		 * Initialize the Context using this {@link TestDataContainer}.
		 * 
		 * @return this {@link TestDataContainer} for chaining.
		 * @throws Exception
		 *         Thrown on error, especially when the workflow defition file cannot be found.
		 */
		public TestDataContainer initContext() throws Exception {
			// Writes into the live configuration map; the entries stay after this container is
			// gone, stored by class name.
			Map<String, String> thePerformerMapping = EWEConfiguration.getInstance().getPerformerMapping();
			for (Map.Entry<String, Class<? extends Performer>> entry : performerMapping.entrySet()) {
				thePerformerMapping.put(entry.getKey(), entry.getValue().getName());
			}
			// The workflow is fetched or loaded only when an id is set.
			if (workflowId != null) {
				fetchEWEWorkflow();
			}
			return this;
		}

		/**
		 * Create the {@link EWEWorkflow} defined with in this {@link TestDataContainer} for later
		 * work.
		 * 
		 * @return the EWEWorkflow defined with in this {@link TestDataContainer}.
		 */
		public EWEWorkflow fetchEWEWorkflow() throws Exception {
			// Reads the definition file only when the engine lacks this id and version.
			EWEWorkflow theWF = EWEDriver.getWorkflowContext().getWorkflow(workflowId, workflowVersion);
			if (theWF == null) {
				theWF = loadWorkflow(workflowDefinitionFileName);
			}
			return theWF;
		}
	}

}
