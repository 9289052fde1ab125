package com.top_logic.extensions.ewe;

import com.top_logic.base.token.manage.AbstractTokenContext;
import com.top_logic.base.concurrency.usage.AbstractConcurrencyFactory;
import com.top_logic.basic.Logger;
import com.top_logic.basic.module.BasicRuntimeModule;
import com.top_logic.extensions.ewe.driver.ProcessContext;
import com.top_logic.extensions.ewe.driver.WorkflowContext;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.Worklist;
import com.top_logic.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.top_logic.extensions.ewe.model.Activity;
import com.top_logic.extensions.ewe.model.ActivityPerformer;
import com.top_logic.extensions.ewe.model.WorkflowProcess;
import com.top_logic.extensions.ewe.model.WorkflowProcessActivity;
import com.top_logic.extensions.ewe.performer.Performer;
import com.top_logic.extensions.ewe.performer.PerformerContext;
import com.top_logic.extensions.ewe.persistency.PersistencyManager;
import com.top_logic.knowledge.service.HistoryManager;
import com.top_logic.knowledge.service.KnowledgeBase;
import com.top_logic.util.TLContext;
import com.top_logic.util.TLContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The service that runs workflow processes: lists the work to do, completes and executes
 * activities, and runs the automatic ones by itself once {@link #startAutoexecutor() started}.
 */
public class EWEDriver implements AutoCloseable {

	/** Filter value that matches everything. */
	private static final String ANY = "*";

	/** Token type under which the work on a workflow instance is locked. */
	private static final String LOCK_TYPE = "EditWrapper";

	private static final long LOCK_TIMEOUT = 1000;

	private static final long AUTOEXECUTOR_INTERVAL = 500;

	private static final WorkflowContext WORKFLOW_CONTEXT = new WorkflowContext();

	private static final ProcessContext PROCESS_CONTEXT = new ProcessContext();

	private Thread _autoexecutor;

	/**
	 * The driver of the started {@link Module}.
	 */
	public static EWEDriver getInstance() {
		return Module.INSTANCE.getImplementationInstance();
	}

	/**
	 * Where workflow definitions are loaded and found.
	 */
	public static WorkflowContext getWorkflowContext() {
		return WORKFLOW_CONTEXT;
	}

	/**
	 * Where workflow processes are found.
	 */
	public static ProcessContext getProcessContext() {
		return PROCESS_CONTEXT;
	}

	/**
	 * The open activities on the agendas of running processes that match all filters;
	 * {@link #ANY} and <code>-1</code> match everything.
	 * 
	 * @param aState
	 *        State of the entry, see {@link WorklistEntry#getState()}.
	 * @param aLockId
	 *        The user the activity is assigned to.
	 * @param aPersonal
	 *        Whether only the entries open to the current person are wanted: those not assigned
	 *        or assigned to that person.
	 */
	public Worklist getWorklist(String aProcessId, String anActivityId, String aWorkflowId, String aProcessName,
			String anActorId, int aState, String aLockId, String aPerformerId, boolean aPersonal) {
		String theUser = TLContext.getContext().getCurrentUserName();
		List<WorklistEntry> theEntries = new ArrayList<>();
		for (WorkflowProcess theProcess : getProcessContext().getWorkflowProcesses()) {
			if (theProcess.getState() != WorkflowProcess.STATE_RUNNING || !matches(aProcessId, theProcess.getId())
				|| !matches(aWorkflowId, theProcess.getModel().getId())
				|| !matches(aProcessName, theProcess.getWorkflowInstance().getName())) {
				continue;
			}
			for (WorkflowProcessActivity theActivity : theProcess.getAgenda()) {
				if (theActivity.isCompleted()) {
					continue;
				}
				Activity theModel = theActivity.getModel();
				WorklistEntry theEntry = new WorklistEntry(theActivity);
				String theLockId = theEntry.getWorkflowProcessActivityInstance().getLockId();
				if (matches(anActivityId, theModel.getId()) && matches(anActorId, theModel.getActor())
					&& (aState == -1 || aState == theEntry.getState()) && matches(aLockId, theLockId)
					&& matches(aPerformerId, theModel.getPerformer().getId())
					&& (!aPersonal || theLockId == null || theLockId.equals(theUser))) {
					theEntries.add(theEntry);
				}
			}
		}
		return new Worklist(theEntries);
	}

	private static boolean matches(String aFilter, String aValue) {
		return ANY.equals(aFilter) || aFilter.equals(aValue);
	}

	/**
	 * The entries open to the current person.
	 */
	public Worklist getPersonalWorklist() {
		return getWorklist(ANY, ANY, ANY, ANY, ANY, -1, ANY, ANY, true);
	}

	/**
	 * Completes the given activity and puts the activities that may follow on the agenda.
	 */
	public void commitWorklistEntry(WorkflowProcessActivity anActivity) {
		anActivity.setCompleted();
		WorkflowProcess theProcess = anActivity.getWorkflowProcess();
		theProcess.addToAgenda(anActivity.getModel().getId(), 1);
		PersistencyManager.storeProcess(theProcess);
	}

	/**
	 * Assigns the activity of the given entry to the given user and runs its performer: when done,
	 * the activity is completed and the process goes on; when failed, the fatal transitions are
	 * taken (the process is fatal if there are none); else the activity stays open.
	 * 
	 * @return The result of the performer.
	 */
	public int executeActivity(WorklistEntry anEntry, PerformerContext aContext, String aUser) {
		WorkflowProcessActivity theActivity = anEntry.getWorkflowProcessActivity();
		theActivity.setAssigned(aUser);
		ActivityPerformer thePerformer = theActivity.getModel().getPerformer();
		int theResult =
			EWEConfiguration.getInstance().getPerformer(thePerformer.getId()).perform(anEntry, thePerformer, aContext);
		if (theResult == Performer.RESULT_DONE) {
			commitWorklistEntry(theActivity);
		} else if (theResult == Performer.RESULT_FATAL) {
			theActivity.setCompleted();
			WorkflowProcess theProcess = theActivity.getWorkflowProcess();
			if (theProcess.addFatalToAgenda(theActivity.getModel().getId()) == 0) {
				theProcess.end(WorkflowProcess.STATE_FATAL);
			}
			PersistencyManager.storeProcess(theProcess);
		}
		return theResult;
	}

	/**
	 * Starts a thread, ended when the {@link Module} shuts down, that runs the open automatic
	 * activities of committed processes in a context of its own, each under the lock of its
	 * workflow instance, and commits.
	 */
	public synchronized void startAutoexecutor() {
		if (_autoexecutor != null) {
			return;
		}
		_autoexecutor = new Thread(() -> {
			try {
				while (true) {
					TLContextManager.inRootPersonContext(this::executeAutoActivities);
					Thread.sleep(AUTOEXECUTOR_INTERVAL);
				}
			} catch (InterruptedException ex) {
				// Shut down.
			}
		}, "EWE autoexecutor");
		_autoexecutor.setDaemon(true);
		_autoexecutor.start();
	}

	private void executeAutoActivities() {
		KnowledgeBase theKB = EWEConfiguration.getInstance().getKnowledgeBase();
		((HistoryManager) theKB).updateSessionRevision();
		for (WorklistEntry theEntry : getWorklist(ANY, ANY, ANY, ANY, ANY, -1, ANY, ANY, false).getWorklistEntries()) {
			if (theEntry.getWorkflowProcessActivity().getModel().getMode() != Activity.MODE_AUTOMATIC) {
				continue;
			}
			AbstractTokenContext theToken = AbstractConcurrencyFactory.getInstance().getConcurrencyManager()
				.getTokenContext(LOCK_TYPE, theEntry.getWorkflowInstance(), LOCK_TIMEOUT);
			if (!theToken.lock()) {
				continue;
			}
			try {
				((HistoryManager) theKB).updateSessionRevision();
				if (theEntry.getState() != WorklistEntry.STATE_CLOSED) {
					executeActivity(theEntry, new PerformerContext(), TLContext.getContext().getCurrentUserName());
					theKB.commit();
				}
			} catch (RuntimeException ex) {
				Logger.error("Automatic activity failed: " + theEntry, ex, EWEDriver.class);
			} finally {
				theKB.rollback();
				theToken.unlock();
			}
		}
	}

	/**
	 * Ends the thread of the automatic activities.
	 */
	@Override
	public void close() throws InterruptedException {
		Thread theAutoexecutor;
		synchronized (this) {
			theAutoexecutor = _autoexecutor;
			_autoexecutor = null;
		}
		if (theAutoexecutor != null) {
			theAutoexecutor.interrupt();
			theAutoexecutor.join();
		}
	}

	/**
	 * The module of the {@link EWEDriver}.
	 */
	public static final class Module extends BasicRuntimeModule<EWEDriver> {

		/** The single instance. */
		public static final Module INSTANCE = new Module();

		private Module() {
			super();
		}

		@Override
		protected EWEDriver newImplementationInstance() {
			return new EWEDriver();
		}
	}
}
