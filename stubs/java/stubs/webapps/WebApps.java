// Stands in for the client's sales app and delivery (DA) app web servers: those apps are served from the
// Frappe host they call, so this serves the pages of src/test/resources/pages/apps under /pages/ on the Frappe
// stand-in (stubs.frappe.FrappeStub, api-base-url of env.properties), where their scripts call the Frappe API.
package stubs.webapps;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.frappe.FrappeStub;

/**
 * Start: {@code WebApps.start()} (tests) or
 * {@code mvn -q test-compile exec:java -Dexec.mainClass=stubs.webapps.WebApps}; stop: {@code WebApps.stop()}.
 */
public class WebApps {

	static final Path ROOT = Paths.get(System.getProperty("web.apps.root", "src/test/resources/pages/apps"));

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Web app pages on the Frappe stand-in under /pages/");
		Thread.currentThread().join();
	}

	public static void start() throws Exception {
		FrappeStub.start();
		FrappeStub.route("/pages/", WebApps::page);
	}

	public static void stop() {
		FrappeStub.stop();
	}

	static void page(HttpExchange ex) throws IOException {
		Path file = ROOT.resolve(ex.getRequestURI().getPath().substring("/pages/".length())).normalize();
		boolean found = file.startsWith(ROOT) && Files.isRegularFile(file);
		byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes();
		ex.getResponseHeaders().add("Content-Type", file.toString().endsWith(".js") ? "text/javascript" : "text/html");
		ex.sendResponseHeaders(found ? 200 : 404, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
