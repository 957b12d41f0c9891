package er.automation.engine.api;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.frappe.FrappeStub;

/**
 * The API tests' Frappe server: the stand-in, started before and stopped after each test class.
 */
public abstract class FrappeStubRun {

	@BeforeClass
	public static void startFrappe() throws Exception {
		FrappeStub.start();
	}

	@AfterClass
	public static void stopFrappe() {
		FrappeStub.stop();
	}
}
