/*
 * Drives browser sign-in for two kinds of login page: the desk page with username and password,
 * and an OTP page that takes a mobile number. Each flow opens the base url that
 * ApiActions.getBaseUrlFromFile returns for a key, types into the locators below, clicks, then
 * waits on an element so the next step starts only after sign-in. The OTP flow has a fixed order:
 * request the OTP in the page, fetch it through ErApiPages.getCasOtp, then type the ${otp}
 * placeholder.
 */
package er.automation.engine.common.pages;

import er.automation.engine.actions.ApiActions;
import er.automation.engine.setup.Step;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;

public class LoginPage extends Step {

	static Logger log = LogManager.getLogger(LoginPage.class);

	// ERP desk (Frappe) login page
	public static final By USERNAME_TEXT_BOX = By.xpath("//input[@id='login_email']");
	public static final By PASSWORD_TEXT_BOX = By.xpath("//input[@id='login_password']");
	public static final By LOGIN_BUTTON = By.xpath("//button[contains(@class,'btn-login')]");
	// OTP login page of the sales app and the DA app
	public static final By MOBILE_NUMBER_TEXT_BOX = By.xpath("//input[@name='mobile_no']");
	public static final By GET_OTP_BUTTON = By.xpath("//*[contains(text(),'Get OTP')]");
	public static final By OTP_TEXT_BOX = By.xpath("//input[@name='otp']");
	public static final By VERIFY_OTP_BUTTON = By.xpath("//*[contains(text(),'Verify OTP')]");

	/**
	 * Signs in on the login page of the app whose base url the env properties hold under appName
	 * (or appName itself when it is a url), with userDetails = username, password.
	 */
	public static void login(String appName, List<String> userDetails) {
		try {
			// The desk login form sits at the app's base url plus /login.
			getUiActions().getUrl(ApiActions.getBaseUrlFromFile(appName) + "/login");
		} catch (IOException e) {
			// Wrapped as unchecked so login can throw without declaring IOException, unlike the
			// OTP methods.
			throw new UncheckedIOException(e);
		}
		// userDetails must hold the username at index 0 and the password at index 1; a shorter
		// list throws IndexOutOfBoundsException.
		getUiActions().type(userDetails.get(0), USERNAME_TEXT_BOX);
		getUiActions().type(userDetails.get(1), PASSWORD_TEXT_BOX);
		getUiActions().click(LOGIN_BUTTON);
		// The search box of HomePage marks that the desk has loaded after login.
		getUiActions().waitForVisibilityOfElementLocated(HomePage.DOC_TYPE_SEARCH_TEXT_BOX);
		log.info(appName + " : signed in");
	}

	public static void salesOtpLogin(String mobileNumber) throws IOException {
		otpLogin("sales-app-url", mobileNumber);
	}

	public static void daAppOtpLogin(String mobileNumber) throws IOException {
		otpLogin("da-app-url", mobileNumber);
		// Runs only after otpLogin has returned, so these popups are handled once the OTP screen
		// has gone.
		getUiActions().clickIfAvailable(DaAppCommonPage.NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON);
		getUiActions().clickIfAvailable(DaAppCommonPage.CLOSE_BUTTON);
	}

	private static void otpLogin(String appUrlKey, String mobileNumber) throws IOException {
		// Unlike the desk login, the OTP page is the base url itself with no /login suffix.
		getUiActions().getUrl(ApiActions.getBaseUrlFromFile(appUrlKey));
		getUiActions().type(mobileNumber, MOBILE_NUMBER_TEXT_BOX);
		getUiActions().click(GET_OTP_BUTTON);
		// Must run after GET_OTP_BUTTON is clicked and before the OTP is typed, because the ${otp}
		// value comes from this call.
		ErApiPages.getCasOtp(mobileNumber);
		getUiActions().type("${otp}", OTP_TEXT_BOX);
		getUiActions().click(VERIFY_OTP_BUTTON);
		// The OTP box disappearing is taken as the sign that verification succeeded.
		getUiActions().waitForInVisibilityOfElementLocated(OTP_TEXT_BOX);
		log.info(appUrlKey + " : signed in with " + mobileNumber);
	}
}
