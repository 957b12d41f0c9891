/*
 * Turns on Chrome DevTools network emulation for the shared driver: offline when the first data
 * item is "true", otherwise online with a 4G connection type.
 */
package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import java.util.List;
import java.util.Optional;

import org.openqa.selenium.devtools.DevTools;
import org.openqa.selenium.devtools.HasDevTools;
import org.openqa.selenium.devtools.v110.network.Network;
import org.openqa.selenium.devtools.v110.network.model.ConnectionType;
import org.openqa.selenium.remote.Augmenter;

public class NetworkThrottling extends Step {
	public static void throttling(List<String> data) {
		// The driver is augmented first so the HasDevTools cast below works on a remote driver.
		getUiActions().driver = new Augmenter().augment(getUiActions().driver);
		DevTools devTools = ((HasDevTools) getUiActions().driver).getDevTools();
		devTools.createSession();
		// Emulation needs the Network domain enabled in this session; the first option caps the
		// total buffer size.
		devTools.send(Network.enable(Optional.of(1000000), Optional.empty(), Optional.empty()));
		// Only a case-insensitive "true" selects offline; any other text goes to the online
		// branch.
		if (data.get(0).equalsIgnoreCase("true")) {
			// parseBoolean is always true here, so the browser goes offline; the profile is 100 ms
			// latency and 1000000 bytes per second each way.
			devTools.send(Network.emulateNetworkConditions(Boolean.parseBoolean(data.get(0)), 100, 1000000, 1000000,
					Optional.of(ConnectionType.NONE)));
		} else {
			devTools.send(Network.emulateNetworkConditions(false, 100, 1000000, 1000000,
					Optional.of(ConnectionType.CELLULAR4G)));
		}
	}

}
