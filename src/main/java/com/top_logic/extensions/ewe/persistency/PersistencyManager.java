package com.top_logic.extensions.ewe.persistency;

import com.top_logic.basic.TLID;
import com.top_logic.basic.sql.ConnectionPool;
import com.top_logic.basic.sql.ConnectionPoolRegistry;
import com.top_logic.basic.sql.PooledConnection;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivityInstance;

/**
 * Writes the state of processes to their knowledge objects and removes processes.
 */
public class PersistencyManager {

	/**
	 * Writes the state of the given process: a running process whose agenda holds nothing open
	 * any more is completed.
	 */
	public static void storeProcess(PooledConnection aConnection, WorkflowProcess aProcess) {
		if (aProcess.getState() == WorkflowProcess.STATE_RUNNING && aProcess.isFinished()) {
			aProcess.end(WorkflowProcess.STATE_COMPLETED);
		}
	}

	/**
	 * {@link #storeProcess(PooledConnection, WorkflowProcess)} with a write connection of the
	 * default pool.
	 */
	public static void storeProcess(WorkflowProcess aProcess) {
		ConnectionPool thePool = ConnectionPoolRegistry.getDefaultConnectionPool();
		PooledConnection theConnection = thePool.borrowWriteConnection();
		try {
			storeProcess(theConnection, aProcess);
		} finally {
			thePool.releaseWriteConnection(theConnection);
		}
	}

	/**
	 * Deletes the process of the workflow instance with the given id: the instance, its
	 * activities and their runs.
	 * 
	 * @return Whether there was such a process.
	 */
	public static boolean removeProcess(TLID anInstanceId) {
		WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(anInstanceId);
		if (theProcess == null) {
			return false;
		}
		for (WorkflowProcessActivity theActivity : theProcess.getActivities()) {
			for (WorkflowProcessActivityInstance theInstance : theActivity.getInstances()) {
				theInstance.tHandle().delete();
			}
			theActivity.tHandle().delete();
		}
		theProcess.tHandle().delete();
		return true;
	}
}
