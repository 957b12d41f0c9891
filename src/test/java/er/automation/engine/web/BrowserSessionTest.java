package er.automation.engine.web;

import er.automation.engine.FeatureRun;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Browser sessions, tabs and windows with remote.execution=true: chromedriver's own address on port 4444 is
 * the grid (settings only, read once when the engine's classes load).
 */
public class BrowserSessionTest {

	static final String GRID_LOG = "target/grid-chromedriver.log";
	static Process grid;

	@BeforeClass
	public static void startGrid() throws Exception {
		// Set before FeatureRun first loads the engine, which reads these settings only once.
		System.setProperty("remote.execution", "true");
		System.setProperty("selenium.grid.url", "http://localhost:4444");
		// The log is emptied so that counting InitSession sees only this run's sessions.
		new File(GRID_LOG).delete();
		// another run may hold the port for a while: wait for it
		for (int i = 0; i < 60 && grid == null; i++) {
			Process process = new ProcessBuilder("chromedriver", "--port=4444", "--log-path=" + GRID_LOG,
					"--log-level=INFO").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Thread.sleep(1000);
			// A chromedriver that could not bind the port exits, and one still starting does not
			// answer /status.
			if (process.isAlive() && ready()) {
				grid = process;
			} else {
				process.destroy();
				// Up to 60 tries of about 5 seconds each before the test gives up on the port.
				Thread.sleep(4000);
			}
		}
	}

	static boolean ready() {
		try {
			return ((HttpURLConnection) new URL("http://localhost:4444/status").openConnection())
					.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	@AfterClass
	public static void stopGrid() {
		if (grid != null) {
			grid.destroy();
		}
	}

	@Test
	public void tabsWindowsAndAKeptBrowserRunThroughTheGrid() throws Exception {
		// Fails here with a plain message when the grid never came up, rather than in the run.
		Assert.assertNotNull("chromedriver did not start on port 4444", grid);
		byte status = FeatureRun.run("src/test/resources/features/web/browser-session.feature");
		Assert.assertEquals(FeatureRun.errorMessages().toString(), 0, status);
		// one session for the two scenarios of the kept browser, one the after-hook opens to close, one emulated
		Assert.assertEquals(3, Files.readAllLines(Paths.get(GRID_LOG)).stream()
				.filter(line -> line.contains("COMMAND InitSession")).count());
	}
}
