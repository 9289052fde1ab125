/*
 * Stand-in for the host platform's class of this name: starts the application for a test. The
 * application here is EWE on its host, so the modules are named directly instead of read from
 * the application's configuration.
 */
package test.com.top_logic.layout.scripting;

import com.top_logic.dob.persist.DataManager;
import com.top_logic.extensions.ewe.EWEDriver;
import com.top_logic.knowledge.journal.JournalManager;
import com.top_logic.knowledge.wrap.person.PersonManager;
import com.top_logic.util.ResourcesReloader;
import com.top_logic.util.model.ModelService;

import junit.framework.Test;

import test.com.top_logic.basic.module.ServiceTestSetup;
import test.com.top_logic.knowledge.KBSetup;

/**
 * Runs tests in the started application: the single knowledge base and the application's
 * modules.
 */
public class ApplicationTestSetup {

	/**
	 * Wraps the given test so that it runs in the started application.
	 */
	public static Test setupApplication(Test test) {
		return KBSetup.getSingleKBTest(ServiceTestSetup.createSetup(test, ModelService.Module.INSTANCE,
			PersonManager.Module.INSTANCE, ResourcesReloader.Module.INSTANCE, JournalManager.Module.INSTANCE,
			DataManager.Module.INSTANCE, EWEDriver.Module.INSTANCE));
	}
}
