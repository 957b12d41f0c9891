// Stands in for the GitLab REST API (v4) that er.automation.engine.helpers.GitLabUtils calls at
// GitLabUtils.BASE_URL (https://gitlab.example, resolved to 127.0.0.3 by the test hosts file): the group's
// projects, a project's pipelines, a pipeline's jobs and a job's artifact files, served over TLS with
// stubs/stub-keystore.p12 from the projects, pipelines and job artifact folders it was given.
package stubs.gitlab;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class GitLabStub {

	static final List<JSONObject> projects = new ArrayList<>();
	static final List<JSONObject> pipelines = new ArrayList<>();
	static final List<JSONObject> jobs = new ArrayList<>();
	static int nextId = 100;
	static HttpsServer server;

	/** A project in the group (namespace) given; returns its id. */
	public static synchronized int addProject(String group, String name) {
		JSONObject project = new JSONObject().put("id", ++nextId).put("name", name)
				.put("name_with_namespace", group + " / " + name).put("path_with_namespace", group + "/" + name)
				.put("namespace", new JSONObject().put("name", group).put("full_path", group));
		projects.add(project);
		return nextId;
	}

	/** A pipeline of the project, created now with the status given; returns its id. */
	public static synchronized int addPipeline(int projectId, String status) {
		pipelines.add(new JSONObject().put("id", ++nextId).put("project_id", projectId).put("status", status)
				.put("created_at", OffsetDateTime.now().toString())
				.put("web_url", "https://gitlab.example/-/pipelines/" + nextId));
		return nextId;
	}

	/** A job of the pipeline whose artifact files are those under the folder given; returns its id. */
	public static synchronized int addJob(int pipelineId, String name, File artifacts) {
		jobs.add(new JSONObject().put("id", ++nextId).put("pipeline_id", pipelineId).put("name", name)
				.put("status", "success").put("artifacts_dir", artifacts.getAbsolutePath())
				.put("web_url", "https://gitlab.example/-/jobs/" + nextId));
		return nextId;
	}

	public static void start(String host, int port) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/stub-keystore.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/v4/", GitLabStub::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
		}
		projects.clear();
		pipelines.clear();
		jobs.clear();
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		Matcher m;
		if (exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN") == null) {
			send(exchange, 401, new JSONObject().put("message", "401 Unauthorized").toString());
		} else if ((m = match("/api/v4/groups/(.+)/projects", path)) != null) {
			send(exchange, 200, select(projects, "namespace", m.group(1)).toString());
		} else if ((m = match("/api/v4/projects/(\\d+)/pipelines/latest", path)) != null) {
			JSONArray list = select(pipelines, "project_id", m.group(1));
			send(exchange, list.isEmpty() ? 404 : 200,
					list.isEmpty() ? "{\"message\":\"404 Not found\"}" : list.get(0).toString());
		} else if ((m = match("/api/v4/projects/(\\d+)/pipelines", path)) != null) {
			send(exchange, 200, select(pipelines, "project_id", m.group(1)).toString());
		} else if ((m = match("/api/v4/projects/(\\d+)/pipelines/(\\d+)/jobs", path)) != null) {
			send(exchange, 200, select(jobs, "pipeline_id", m.group(2)).toString());
		} else if ((m = match("/api/v4/projects/(\\d+)/jobs/(\\d+)/artifacts/(.+)", path)) != null) {
			JSONArray job = select(jobs, "id", m.group(2));
			File file = job.isEmpty() ? null
					: new File(job.getJSONObject(0).getString("artifacts_dir"), m.group(3));
			if (file == null || !file.isFile()) {
				send(exchange, 404, "{\"message\":\"404 Not Found\"}");
			} else {
				send(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		} else {
			send(exchange, 404, "{\"error\":\"404 Not Found\"}");
		}
	}

	static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	/** The items whose key holds the value (a namespace by its name or full path), newest first. */
	static JSONArray select(List<JSONObject> items, String key, String value) {
		JSONArray list = new JSONArray();
		for (int i = items.size() - 1; i >= 0; i--) {
			Object field = items.get(i).get(key);
			if (field instanceof JSONObject ? ((JSONObject) field).getString("full_path").equals(value)
					|| ((JSONObject) field).getString("name").equals(value) : String.valueOf(field).equals(value)) {
				list.put(items.get(i));
			}
		}
		return list;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Serves a folder laid out as group/project/job/(artifact files): each project gets one successful pipeline
	 * of today with those jobs. Args: folder [host, default gitlab.example] [port, default 443].
	 */
	public static void main(String[] args) throws Exception {
		File root = new File(args[0]);
		for (File group : root.listFiles(File::isDirectory)) {
			for (File project : group.listFiles(File::isDirectory)) {
				int pipeline = addPipeline(addProject(group.getName(), project.getName()), "success");
				for (File job : project.listFiles(File::isDirectory)) {
					addJob(pipeline, job.getName(), job);
				}
			}
		}
		start(args.length > 1 ? args[1] : "gitlab.example", args.length > 2 ? Integer.parseInt(args[2]) : 443);
		System.out.println("GitLab stand-in: " + projects.size() + " projects, " + jobs.size() + " jobs");
	}
}
