// Stands in for the Zephyr Scale Cloud REST API (v2) that er.automation.engine.helpers.ZephyrUtils calls at
// the setting zephyr.url (http://localhost:8092/v2): it creates folders and test cycles, lists the test cases it
// was given and records test executions, all kept in memory as they were sent.
package stubs.zephyr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZephyrStub {

	public static final List<JSONObject> testCases = new ArrayList<>();
	public static final List<JSONObject> folders = new ArrayList<>();
	public static final List<JSONObject> testCycles = new ArrayList<>();
	public static final List<JSONObject> testExecutions = new ArrayList<>();
	public static int requests;
	static int nextId = 1;
	static HttpServer server;

	/** A test case of the project, named as a scenario; returns its key. */
	public static synchronized String addTestCase(String projectKey, String name) {
		String key = projectKey + "-T" + (testCases.size() + 1);
		testCases.add(new JSONObject().put("id", nextId++).put("key", key).put("name", name)
				.put("project", new JSONObject().put("key", projectKey)));
		return key;
	}

	public static void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v2/", ZephyrStub::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
		}
		for (List<JSONObject> list : List.of(testCases, folders, testCycles, testExecutions)) {
			list.clear();
		}
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		requests++;
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// This stub accepts any non-blank Bearer token, while Zephyr Scale Cloud rejects an
		// invalid token with 401.
		if (auth == null || !auth.matches("Bearer \\S+")) {
			send(exchange, 401, new JSONObject().put("message", "Unauthorized"));
			return;
		}
		JSONObject body = method.equals("POST")
				? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
				: null;
		if (method.equals("GET") && path.equals("/v2/testcases")) {
			String projectKey = query(exchange, "projectKey");
			// This stub ignores startAt, does not URL-decode query values, and reports as total
			// only the number of items returned, whereas Zephyr Scale pages from startAt and
			// reports the full count.
			int maxResults = query(exchange, "maxResults").isEmpty() ? 10 : Integer.parseInt(query(exchange, "maxResults"));
			JSONArray values = new JSONArray();
			for (JSONObject testCase : testCases) {
				if (testCase.getJSONObject("project").getString("key").equals(projectKey) && values.length() < maxResults) {
					values.put(testCase);
				}
			}
			send(exchange, 200, new JSONObject().put("values", values).put("total", values.length())
					.put("startAt", 0).put("maxResults", maxResults));
		} else if (method.equals("POST") && path.equals("/v2/folders") && body.has("projectKey")
				&& body.has("name") && body.has("folderType")) {
			// This stub accepts any folderType value, while Zephyr Scale allows only TEST_CASE,
			// TEST_PLAN or TEST_CYCLE.
			send(exchange, 201, created(folders, body.put("id", nextId++)));
		} else if (method.equals("POST") && path.equals("/v2/testcycles") && body.has("projectKey")
				&& body.has("name")) {
			body.put("id", nextId++).put("key", body.getString("projectKey") + "-R" + (testCycles.size() + 1));
			send(exchange, 201, created(testCycles, body).put("key", body.getString("key")));
		} else if (method.equals("POST") && path.equals("/v2/testexecutions")) {
			// This stub checks only that the test case and cycle keys exist, while Zephyr Scale
			// also requires statusName and rejects unknown statuses.
			if (!exists(testCases, body.optString("testCaseKey")) || !exists(testCycles, body.optString("testCycleKey"))) {
				send(exchange, 400, new JSONObject().put("message", "Unknown test case or test cycle : " + body));
			} else {
				send(exchange, 201, created(testExecutions, body.put("id", nextId++)));
			}
		} else {
			send(exchange, method.equals("POST") ? 400 : 404, new JSONObject().put("message", method + " " + path));
		}
	}

	static JSONObject created(List<JSONObject> list, JSONObject item) {
		list.add(item);
		return new JSONObject().put("id", item.getInt("id")).put("self", "http://localhost/v2/" + item.getInt("id"));
	}

	static boolean exists(List<JSONObject> list, String key) {
		return list.stream().anyMatch(item -> key.equals(item.optString("key")));
	}

	static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Args: projectKey and the names of its test cases. */
	public static void main(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) {
			addTestCase(args[0], args[i]);
		}
		start(8092);
		System.out.println("Zephyr Scale stand-in at http://localhost:8092/v2, " + testCases.size() + " test cases");
	}
}
