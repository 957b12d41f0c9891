/*
 * Static helpers that step code uses to reach the current general, mobile and Android test
 * contexts and the action objects each context supplies, plus one shared response slot.
 */
package er.automation.engine.setup;

import er.automation.engine.actions.AndroidActions;
import er.automation.engine.actions.MobileActions;
import er.automation.engine.actions.UiActions;
import er.automation.engine.context.AndroidTestContext;
import er.automation.engine.context.MobileTestContext;
import er.automation.engine.context.TestContext;

import io.restassured.response.Response;

public class Step {

	/**
	 * One RestAssured response shared by every user of this class; each assignment replaces the
	 * previous one.
	 */
	public static Response response;

	/**
	 * Return the current test context
	 * 
	 * @return TestContext
	 */

	public static TestContext getContext() {
		return TestContext.getContext();
	}

	/**
	 * Return the current mobile test context
	 * 
	 * @return MobileTestContext
	 */

	public static MobileTestContext getAppiumContext() {
		return MobileTestContext.getAppiumContext();
	}
	
	public static AndroidTestContext getAndroidContext() {
		return AndroidTestContext.getAndroidContext();
	}

	public static UiActions getUiActions() {
		// The context is looked up again on each call rather than cached here.
		return getContext().getAction();
	}

	public static MobileActions getMobileActions() {
		return getAppiumContext().getMobileAction();
	}
	
	public static AndroidActions getAndroidActions() {
		return getAndroidContext().getAndroidActions();
	}

}
