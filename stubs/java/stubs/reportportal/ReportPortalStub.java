// Stands in for the ReportPortal API that er.automation.engine.helpers.GitLabUtils.getDashBoardUrl calls at the
// setting dashboard.url (http://localhost:8093/): a project's dashboards, listed as ReportPortal pages them, from
// the dashboards it was given.
package stubs.reportportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportPortalStub {

	static final List<JSONObject> dashboards = new ArrayList<>();
	static HttpServer server;

	/** A dashboard of the project; returns its id. */
	public static synchronized int addDashboard(String project, String name) {
		int id = dashboards.size() + 1;
		dashboards.add(new JSONObject().put("id", id).put("name", name).put("projectName", project)
				.put("owner", "superadmin").put("widgets", new JSONArray()));
		return id;
	}

	public static void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/v1/", ReportPortalStub::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
		}
		dashboards.clear();
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		Matcher m = Pattern.compile("/api/v1/([^/]+)/dashboard").matcher(exchange.getRequestURI().getPath());
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		JSONObject body;
		int status = 200;
		// Any non-blank Authorization header passes in this stub, while ReportPortal rejects an
		// invalid or expired token with 401.
		if (auth == null || auth.isBlank()) {
			status = 401;
			body = new JSONObject().put("errorCode", 4003).put("message", "Full authentication is required");
		} else if (!m.matches() || !exchange.getRequestMethod().equals("GET")) {
			status = 404;
			body = new JSONObject().put("errorCode", 4040).put("message", "Not found");
		} else {
			JSONArray content = new JSONArray();
			for (JSONObject dashboard : dashboards) {
				if (dashboard.getString("projectName").equals(m.group(1))) {
					content.put(dashboard);
				}
			}
			// This stub ignores paging parameters and returns every dashboard of the project as
			// one page, whereas ReportPortal splits results by the requested page and size.
			body = new JSONObject().put("content", content).put("page", new JSONObject().put("number", 1)
					.put("size", 300).put("totalElements", content.length()).put("totalPages", 1));
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Args: project and the names of its dashboards. */
	public static void main(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) {
			addDashboard(args[0], args[i]);
		}
		start(8093);
		System.out.println("ReportPortal stand-in at http://localhost:8093/, " + dashboards.size() + " dashboards");
	}
}
