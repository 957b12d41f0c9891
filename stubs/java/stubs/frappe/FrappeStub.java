// Stands in for the Frappe/ERPNext server with the client's custom apps (With-Run, Matrix, Kredit, the CAS
// OTP service and the Home Runners portal): the engine's API flows call it over HTTP on the port of the
// api-base-url key of src/test/resources/test-data/env.properties (8000), and the fixed https hosts of
// ErApiPages (auth.example, staging-auth.example, portal.example) over TLS where those names resolve
// (127.0.0.2:443 through the run's hosts file), with the certificate stubs/stub-keystore.p12.
// Documents live in memory by doctype; every answer is worked out from the request and the stored documents.
package stubs.frappe;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start: {@code FrappeStub.start()} (tests) or
 * {@code mvn -q test-compile exec:java -Dexec.mainClass=stubs.frappe.FrappeStub}; stop: {@code FrappeStub.stop()}.
 * Known users: {@link #USERS} (more with {@link #addUser}, or a stored User doc with new_password); API token
 * (Authorization header, as production runs send) {@link #API_TOKEN}; CAS token {@link #CAS_TOKEN}.
 * Seed documents with {@link #put(String, Map)}, read them with {@link #get(String, String)}.
 */
public class FrappeStub {

	/**
	 * A login here compares the password as plain text with this map, or with a stored User's
	 * new_password field. Frappe itself checks a hashed password that it keeps apart from the User
	 * document.
	 */
	public static final Map<String, String> USERS = new LinkedHashMap<>(Map.of("Administrator", "admin",
			"automation.user@company.example", "YOUR_PASSWORD", "test.user@mail.example", "PASSWORD_PLACEHOLDER"));
	/**
	 * Only this one token is accepted, and it always acts as Administrator. Frappe accepts the key
	 * and secret of any user that has them and acts as that user.
	 */
	public static final String API_TOKEN = "token stub-api-key:stub-api-secret";
	public static final String CAS_TOKEN = "token cas-api-key:cas-api-secret";

	static final Map<String, Map<String, JSONObject>> DOCS = new LinkedHashMap<>();
	static final Map<String, String> SESSIONS = new HashMap<>();
	static final Map<String, HttpHandler> EXTRA = new LinkedHashMap<>();
	static final Map<String, Integer> SERIES = new HashMap<>();
	static final Random RANDOM = new Random();
	static HttpServer http;
	static HttpsServer https;

	/** fields that name a new document of a doctype (others get a naming series) */
	static final Map<String, String> NAMED_BY = Map.ofEntries(Map.entry("Item", "item_code"),
			Map.entry("Customer", "customer_name"), Map.entry("Supplier", "supplier_name"), Map.entry("User", "email"),
			Map.entry("Role Profile", "role_profile"), Map.entry("Company", "company_name"),
			Map.entry("Price List", "price_list_name"), Map.entry("Item Group", "item_group_name"),
			Map.entry("Territory", "territory_name"), Map.entry("UOM", "uom_name"),
			Map.entry("Sales Person", "sales_person_name"), Map.entry("Beat Route", "route_name"),
			Map.entry("Custom Field", "fieldname"), Map.entry("Project", "project_name"),
			Map.entry("Workflow", "workflow_name"));

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Frappe stand-in on " + httpPort() + " and https " + tlsAddress());
		Thread.currentThread().join();
	}

	/** Starts both listeners; a port taken by another run is retried for up to ten minutes. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		HttpHandler handler = FrappeStub::serve;
		http = bind(() -> HttpServer.create(new InetSocketAddress(httpPort()), 0));
		http.createContext("/", handler);
		http.start();
		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("frappe.stub.keystore", "stubs/stub-keystore.p12"))) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		ssl.init(kmf.getKeyManagers(), null, null);
		https = bind(() -> HttpsServer.create(tlsAddress(), 0));
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	/** Empties the store and the sessions (users stay). */
	public static synchronized void clear() {
		DOCS.clear();
		SESSIONS.clear();
		SERIES.clear();
	}

	public static void addUser(String user, String password) {
		USERS.put(user, password);
	}

	/** Another path's handler on both listeners (before the Frappe routes), for pages of the same host. */
	public static void route(String pathPrefix, HttpHandler handler) {
		EXTRA.put(pathPrefix, handler);
	}

	/** Stores a document (a copy of fields) as the API would insert it; returns its name. */
	public static synchronized String put(String doctype, Map<String, ?> fields) {
		JSONObject doc = new JSONObject(fields);
		doc.put("doctype", doctype);
		return insert(doc).getString("name");
	}

	/** The stored document, or null. */
	public static synchronized Map<String, Object> get(String doctype, String name) {
		JSONObject doc = find(doctype, name);
		return doc == null ? null : doc.toMap();
	}

	interface Binder<T> {
		T bind() throws IOException;
	}

	static <T> T bind(Binder<T> binder) throws Exception {
		for (int i = 0;; i++) {
			try {
				return binder.bind();
			} catch (BindException e) {
				if (i >= 600) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	static int httpPort() {
		Properties env = new Properties();
		try (InputStream in = new FileInputStream("src/test/resources/test-data/env.properties")) {
			env.load(in);
			return URI.create(env.getProperty("api-base-url")).getPort();
		} catch (Exception e) {
			return 8000;
		}
	}

	static InetSocketAddress tlsAddress() {
		try {
			return new InetSocketAddress(InetAddress.getByName("auth.example"), 443);
		} catch (IOException e) {
			return new InetSocketAddress(InetAddress.getLoopbackAddress(), 443);
		}
	}

	// ---------------------------------------------------------------- HTTP

	static class Fail extends RuntimeException {
		final int status;
		final String type;

		Fail(int status, String type, String message) {
			super(message);
			this.status = status;
			this.type = type;
		}
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		for (Map.Entry<String, HttpHandler> extra : EXTRA.entrySet()) {
			if (path.startsWith(extra.getKey())) {
				extra.getValue().handle(ex);
				return;
			}
		}
		int status = 200;
		JSONObject out;
		try {
			Map<String, String> p = params(ex);
			synchronized (FrappeStub.class) {
				out = answer(ex, path, p);
			}
			if (out.has("_status")) {
				status = (Integer) out.remove("_status");
			}
		} catch (Fail f) {
			status = f.status;
			out = new JSONObject().put("exc_type", f.type).put("exception", "frappe.exceptions." + f.type + ": " + f.getMessage())
					.put("_server_messages", new JSONArray().put(new JSONObject().put("message", f.getMessage()).toString()).toString());
		} catch (RuntimeException e) {
			// Any other runtime error is answered as a 417 ValidationError. Frappe answers
			// unexpected server errors with 500.
			status = 417;
			out = new JSONObject().put("exc_type", "ValidationError").put("exception", String.valueOf(e))
					.put("_server_messages", new JSONArray().put(new JSONObject().put("message", String.valueOf(e)).toString()).toString());
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		// HEAD: the headers GET would have, no body
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** Query string, url-encoded form and JSON body (its top-level keys) together. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			JSONObject json = new JSONObject(body);
			p.put("_body", body);
			for (String key : json.keySet()) {
				p.put(key, String.valueOf(json.get(key)));
			}
		} else {
			decode(body, p);
		}
		return p;
	}

	static void decode(String raw, Map<String, String> p) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static JSONObject answer(HttpExchange ex, String path, Map<String, String> p) {
		String method = ex.getRequestMethod();
		if (path.equals("/api/method/login")) {
			return login(ex, p);
		}
		if (path.equals("/api/method/cas.api.get_otp_by_user_or_mobile")) {
			if (!CAS_TOKEN.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				throw new Fail(401, "AuthenticationError", "Invalid CAS token");
			}
			return casOtp(p);
		}
		String user = sessionUser(ex);
		if (user == null) {
			throw new Fail(403, "PermissionError", "Not permitted: login first");
		}
		// No role permissions are checked, so any logged-in user may read and write every doctype.
		// Frappe checks the user's role permissions on each request.
		if (path.startsWith("/api/resource/")) {
			return resource(method, path.substring("/api/resource/".length()), p);
		}
		if (!path.startsWith("/api/method/")) {
			throw new Fail(404, "PageDoesNotExistError", path + " not found");
		}
		String cmd = path.substring("/api/method/".length());
		switch (cmd) {
		case "frappe.client.get":
			return msg(fetch(p));
		case "frappe.client.get_list":
			return msg(getList(p));
		case "frappe.client.get_value":
			return getValue(p);
		case "frappe.client.set_value":
			return msg(setValue(p));
		case "frappe.client.submit":
			return msg(submit(save(new JSONObject(p.get("doc")), true)));
		case "frappe.desk.form.save.savedocs":
			return savedocs(p);
		case "frappe.desk.form.save.cancel":
			return docs(cancel(need(p.get("doctype"), p.get("name"))));
		case "runserverobj":
			return runServerObject(p);
		case "frappe.model.mapper.make_mapped_doc":
			return msg(mappedDoc(p.get("method"), p.get("source_name")));
		case "frappe.model.workflow.apply_workflow": {
			JSONObject sent = new JSONObject(p.get("doc"));
			return msg(transition(need(sent.getString("doctype"), sent.getString("name")), p.get("action"), null));
		}
		case "erpnow.superflow.superflow.apply_superflow":
		case "latte.business_process.powerflow.powerflow.execute_action":
			return msg(transition(need(p.get("doctype"), p.get("docname")), p.get("action"), p.get("reason")));
		default:
			return custom(cmd, p, user);
		}
	}

	static JSONObject login(HttpExchange ex, Map<String, String> p) {
		String usr = p.get("usr");
		String pwd = p.get("pwd");
		JSONObject stored = usr == null ? null : find("User", usr);
		boolean known = usr != null && (pwd != null && pwd.equals(USERS.get(usr))
				|| stored != null && pwd != null && pwd.equals(stored.optString("new_password", null)));
		if (!known) {
			throw new Fail(401, "AuthenticationError", "Invalid Login. Try again.");
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		// These sessions last until clear() and never expire, unlike Frappe's sessions.
		SESSIONS.put(sid, usr);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
		return new JSONObject().put("message", "Logged In").put("home_page", "/app").put("full_name", usr);
	}

	static String sessionUser(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (API_TOKEN.equals(auth)) {
			return "Administrator";
		}
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("sid=([^;\\s]+)").matcher(cookie);
		return m.find() ? SESSIONS.get(m.group(1)) : null;
	}

	static JSONObject msg(Object message) {
		return new JSONObject().put("message", message == null ? JSONObject.NULL : message);
	}

	static JSONObject docs(JSONObject doc) {
		return new JSONObject().put("docs", new JSONArray().put(doc));
	}

	// ---------------------------------------------------------------- store

	static String now() {
		// The pattern gives milliseconds followed by three literal zeros, so the last three of the
		// six fraction digits are always 0. Frappe's timestamps carry real microseconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000").format(new Date());
	}

	static Map<String, JSONObject> table(String doctype) {
		return DOCS.computeIfAbsent(doctype, k -> new LinkedHashMap<>());
	}

	static JSONObject find(String doctype, String name) {
		return name == null ? null : table(doctype).get(name);
	}

	static JSONObject need(String doctype, String name) {
		JSONObject doc = find(doctype, name);
		if (doc == null) {
			throw new Fail(404, "DoesNotExistError", doctype + " " + name + " not found");
		}
		return doc;
	}

	static String newName(JSONObject doc) {
		String doctype = doc.getString("doctype");
		String name = doc.optString("name", "");
		if (!name.isEmpty() && !name.startsWith("new-") && !name.startsWith("New ")) {
			return name;
		}
		if (doc.has("amended_from") && !doc.optString("amended_from").isEmpty()) {
			String base = doc.getString("amended_from").replaceAll("-\\d+$", "");
			int n = 1;
			while (find(doctype, base + "-" + n) != null) {
				n++;
			}
			return base + "-" + n;
		}
		if (doctype.equals("Warehouse")) {
			JSONObject company = find("Company", doc.optString("company"));
			return doc.optString("warehouse_name") + (company == null ? "" : " - " + company.optString("abbr"));
		}
		if (doctype.equals("Locality")) {
			return doc.optString("locality_name") + " - " + doc.optString("pincode");
		}
		String field = NAMED_BY.get(doctype);
		if (field != null && !doc.optString(field).isEmpty()) {
			return doc.getString(field);
		}
		// A doctype without a naming field gets its initials, the year and a five-digit counter
		// kept per doctype. The second Sales Invoice after clear() is SI-, the year, then -00002.
		// Any naming_series sent is ignored, whereas Frappe names by the doctype's autoname rule
		// or its naming series.
		StringBuilder prefix = new StringBuilder();
		for (String word : doctype.split(" ")) {
			prefix.append(Character.toUpperCase(word.charAt(0)));
		}
		int n = SERIES.merge(doctype, 1, Integer::sum);
		return String.format("%s-%s-%05d", prefix, new SimpleDateFormat("yyyy").format(new Date()), n);
	}

	/** Inserts a new document: name, timestamps, docstatus, child rows, totals. */
	static JSONObject insert(JSONObject doc) {
		String doctype = doc.getString("doctype");
		String name = newName(doc);
		if (find(doctype, name) != null) {
			throw new Fail(409, "DuplicateEntryError", doctype + " " + name + " already exists");
		}
		if (doctype.equals("Company") && !doc.has("abbr")) {
			StringBuilder abbr = new StringBuilder();
			for (String word : doc.optString("company_name", name).split(" ")) {
				abbr.append(word.isEmpty() ? "" : word.substring(0, 1).toUpperCase());
			}
			doc.put("abbr", abbr.toString());
		}
		String time = now();
		doc.put("name", name).put("creation", time).put("modified", time).put("owner", "Administrator")
				.put("docstatus", 0);
		doc.remove("__islocal");
		doc.remove("__unsaved");
		if (doctype.equals("Sales Invoice") || doctype.equals("Sales Order") || doctype.equals("Quotation")) {
			doc.put("status", "Draft");
		}
		table(doctype).put(name, doc);
		refresh(doc);
		return doc;
	}

	/** Child rows get their parent links and a doctype; amounts and totals follow the item rows. */
	static void refresh(JSONObject doc) {
		for (String field : doc.keySet()) {
			if (!(doc.get(field) instanceof JSONArray)) {
				continue;
			}
			JSONArray rows = doc.getJSONArray(field);
			for (int i = 0; i < rows.length(); i++) {
				if (!(rows.get(i) instanceof JSONObject)) {
					continue;
				}
				JSONObject row = rows.getJSONObject(i);
				if (!row.has("doctype")) {
					row.put("doctype", doc.getString("doctype") + (field.equals("items") ? " Item" : " " + field));
				}
				if (row.optString("name").isEmpty() || row.optString("name").startsWith("New ")) {
					row.put("name", UUID.randomUUID().toString().substring(0, 10));
				}
				row.put("parent", doc.getString("name")).put("parenttype", doc.getString("doctype"))
						.put("parentfield", field).put("idx", i + 1).put("docstatus", doc.opt("docstatus"));
			}
		}
		JSONArray items = doc.optJSONArray("items");
		// Totals are the plain sum of qty × rate, with no taxes, discounts or currency conversion,
		// so grand_total always equals total. Rows of 2 × 10.5 and 1 × 4 give 25.0. A row without
		// a rate takes the first Item Price of its item from any price list, unlike ERPNext, which
		// uses the document's price list.
		if (items != null && doc.getString("doctype").matches("Sales Invoice|Sales Order|Quotation|Purchase .*")) {
			double total = 0;
			for (int i = 0; i < items.length(); i++) {
				JSONObject row = items.getJSONObject(i);
				double qty = number(row.opt("qty"));
				double rate = row.has("rate") ? number(row.get("rate")) : price(row.optString("item_code"));
				row.put("qty", qty).put("rate", rate).put("amount", qty * rate);
				total += qty * rate;
			}
			doc.put("total", total).put("grand_total", total).put("rounded_total", (double) Math.round(total));
			if (doc.getString("doctype").equals("Sales Invoice") && doc.getInt("docstatus") == 0) {
				doc.put("outstanding_amount", (double) Math.round(total));
			}
		}
	}

	static double price(String itemCode) {
		for (JSONObject ip : table("Item Price").values()) {
			if (ip.optString("item_code").equals(itemCode)) {
				return number(ip.opt("price_list_rate"));
			}
		}
		return 0;
	}

	static double number(Object value) {
		try {
			return value == null ? 0 : Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Saves a sent doc: a new one is inserted; a stored one is updated if its modified stamp still matches. */
	static JSONObject save(JSONObject sent, boolean insertIfMissing) {
		String doctype = sent.getString("doctype");
		JSONObject stored = find(doctype, sent.optString("name", null));
		if (stored == null || sent.optInt("__islocal", 0) == 1) {
			if (stored != null || !insertIfMissing && sent.has("name") && !sent.optString("name").startsWith("new-")) {
				throw new Fail(404, "DoesNotExistError", doctype + " " + sent.optString("name") + " not found");
			}
			return insert(sent);
		}
		if (sent.has("modified") && !sent.optString("modified").equals(stored.optString("modified"))) {
			throw new Fail(417, "TimestampMismatchError",
					"Error: Document has been modified after you have opened it (" + sent.optString("modified") + ", "
							+ stored.optString("modified") + "). Please refresh to get the latest document.");
		}
		for (String key : sent.keySet()) {
			if (!key.matches("name|creation|owner|docstatus|__.*")) {
				stored.put(key, sent.get(key));
			}
		}
		stored.put("modified", now());
		refresh(stored);
		return stored;
	}

	static JSONObject submit(JSONObject doc) {
		if (doc.getInt("docstatus") != 0) {
			throw new Fail(417, "DocstatusTransitionError", "Cannot change docstatus from " + doc.getInt("docstatus") + " to 1");
		}
		doc.put("docstatus", 1).put("modified", now());
		switch (doc.getString("doctype")) {
		case "Sales Invoice":
			doc.put("status", number(doc.opt("outstanding_amount")) > 0 ? "Unpaid" : "Paid");
			break;
		case "Sales Order":
			doc.put("status", "To Deliver and Bill");
			break;
		case "Payment Entry":
			for (Object ref : doc.optJSONArray("references") == null ? new JSONArray() : doc.getJSONArray("references")) {
				JSONObject r = (JSONObject) ref;
				JSONObject invoice = need(r.getString("reference_doctype"), r.getString("reference_name"));
				double left = number(invoice.opt("outstanding_amount")) - number(r.opt("allocated_amount"));
				invoice.put("outstanding_amount", left).put("status", left <= 0 ? "Paid" : "Partly Paid");
			}
			break;
		default:
			if (doc.has("status") || doc.getString("doctype").equals("Station Operation Log")) {
				doc.put("status", doc.optString("status", "Submitted"));
			}
		}
		refresh(doc);
		return doc;
	}

	static JSONObject cancel(JSONObject doc) {
		if (doc.getInt("docstatus") != 1) {
			throw new Fail(417, "DocstatusTransitionError", "Cannot change docstatus from " + doc.getInt("docstatus") + " to 2");
		}
		doc.put("docstatus", 2).put("status", "Cancelled").put("modified", now());
		refresh(doc);
		return doc;
	}

	// ---------------------------------------------------------------- queries

	/** Documents and child rows of a doctype. */
	static List<JSONObject> all(String doctype) {
		List<JSONObject> list = new ArrayList<>(table(doctype).values());
		for (Map<String, JSONObject> t : DOCS.values()) {
			for (JSONObject doc : t.values()) {
				for (String field : doc.keySet()) {
					if (doc.get(field) instanceof JSONArray) {
						for (Object row : doc.getJSONArray(field)) {
							if (row instanceof JSONObject && doctype.equals(((JSONObject) row).optString("doctype"))) {
								list.add((JSONObject) row);
							}
						}
					}
				}
			}
		}
		return list;
	}

	/** filters: {"f": v}, {"f": [op, v]}, [[f, op, v]], [[doctype, f, op, v]] or a name. */
	static List<JSONObject> query(String doctype, String filters) {
		List<Object[]> conditions = new ArrayList<>();
		String f = filters == null ? "" : filters.trim();
		if (f.startsWith("{")) {
			JSONObject json = new JSONObject(f);
			for (String key : json.keySet()) {
				Object v = json.get(key);
				conditions.add(v instanceof JSONArray ? new Object[] { key, ((JSONArray) v).getString(0), ((JSONArray) v).get(1) }
						: new Object[] { key, "=", v });
			}
		} else if (f.startsWith("[")) {
			for (Object c : new JSONArray(f)) {
				JSONArray filter = (JSONArray) c;
				int first = filter.length() == 4 ? 1 : 0;
				conditions.add(new Object[] { filter.getString(first), filter.getString(first + 1), filter.get(first + 2) });
			}
		} else if (!f.isEmpty()) {
			conditions.add(new Object[] { "name", "=", f });
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject doc : all(doctype)) {
			boolean ok = true;
			for (Object[] c : conditions) {
				ok &= matches(doc.opt((String) c[0]), (String) c[1], c[2]);
			}
			if (ok) {
				out.add(doc);
			}
		}
		return out;
	}

	static boolean matches(Object actual, String op, Object expected) {
		String a = actual == null ? "" : String.valueOf(actual);
		String e = String.valueOf(expected);
		switch (op.toLowerCase()) {
		case "!=":
			return !matches(actual, "=", expected);
		case "like":
			// The pattern becomes a regular expression with % as .*, matched case-insensitively.
			// SQL LIKE's _ wildcard is not handled here, and characters such as . or ( in the
			// value act as regex, not literally as in SQL.
			return a.toLowerCase().matches(e.toLowerCase().replace("%", ".*"));
		case "in":
			for (Object x : expected instanceof JSONArray ? (JSONArray) expected : new JSONArray(List.of(e.split(",")))) {
				if (matches(actual, "=", x)) {
					return true;
				}
			}
			return false;
		case ">":
			return number(a) > number(e);
		case "<":
			return number(a) < number(e);
		case ">=":
			return number(a) >= number(e);
		case "<=":
			return number(a) <= number(e);
		default:
			if (actual == null) {
				return e.isEmpty() || e.equals("0");
			}
			if (a.matches("-?\\d+(\\.\\d+)?") && e.matches("-?\\d+(\\.\\d+)?")) {
				return Double.parseDouble(a) == Double.parseDouble(e);
			}
			return a.equals(e);
		}
	}

	static final String RESERVED = "cmd|doctype|name|filters|parent|fieldname|fields|limit_page_length|limit|"
			+ "limit_start|order_by|as_dict|_test_mode_|_body|debug";

	/** frappe.client.get: by name, by filters, or by one other field; no such document is a 404. */
	static JSONObject fetch(Map<String, String> p) {
		String doctype = p.get("doctype");
		if (p.containsKey("name")) {
			return need(doctype, p.get("name"));
		}
		JSONObject filters = p.containsKey("filters") ? null : new JSONObject();
		for (String key : p.keySet()) {
			if (filters != null && !key.matches(RESERVED)) {
				filters.put(key, p.get(key));
			}
		}
		List<JSONObject> found = filters == null ? query(doctype, p.get("filters"))
				: filters.isEmpty() ? query(doctype, doctype) : query(doctype, filters.toString());
		if (found.isEmpty()) {
			throw new Fail(404, "DoesNotExistError", doctype + " not found");
		}
		return found.get(found.size() - 1);
	}

	static JSONArray getList(Map<String, String> p) {
		List<JSONObject> found = query(p.get("doctype"), p.get("filters"));
		JSONArray fields = p.containsKey("fields") && p.get("fields").startsWith("[") ? new JSONArray(p.get("fields"))
				: new JSONArray().put(p.getOrDefault("fields", "name"));
		int limit = (int) number(p.getOrDefault("limit_page_length", p.getOrDefault("limit", "20")));
		JSONArray out = new JSONArray();
		for (JSONObject doc : found) {
			if (limit > 0 && out.length() >= limit) {
				break;
			}
			out.put(pick(doc, fields));
		}
		return out;
	}

	static JSONObject pick(JSONObject doc, JSONArray fields) {
		if (fields.toList().contains("*")) {
			return doc;
		}
		JSONObject row = new JSONObject();
		for (Object field : fields) {
			String f = String.valueOf(field).replaceAll(".* as ", "").trim();
			row.put(f, doc.has(f) ? doc.get(f) : JSONObject.NULL);
		}
		return row;
	}

	/** frappe.client.get_value: nothing found answers 200 with an empty message, as Frappe does. */
	static JSONObject getValue(Map<String, String> p) {
		List<JSONObject> found = query(p.get("doctype"), p.getOrDefault("filters", p.get("name")));
		String field = p.getOrDefault("fieldname", "name");
		JSONArray fields = field.startsWith("[") ? new JSONArray(field) : new JSONArray().put(field);
		return msg(found.isEmpty() ? new JSONObject() : pick(found.get(0), fields));
	}

	/** frappe.client.set_value: one field, or a JSON dict of fields when no value is given. */
	static JSONObject setValue(Map<String, String> p) {
		JSONObject doc = need(p.get("doctype"), p.get("name"));
		String field = p.get("fieldname");
		String value = p.get("value");
		JSONObject values = new JSONObject();
		if ((value == null || value.isEmpty()) && field.trim().startsWith("{")) {
			values = new JSONObject(field);
		} else {
			Object old = doc.opt(field);
			values.put(field, old instanceof Number && value != null && value.matches("-?\\d+(\\.\\d+)?")
					? Double.parseDouble(value) : value == null ? JSONObject.NULL : value);
		}
		// Only cancelled documents are refused. Frappe also refuses changes to a submitted
		// document's fields unless those fields allow changes on submit.
		if (doc.getInt("docstatus") == 2) {
			throw new Fail(417, "UpdateAfterSubmitError", "Cannot edit cancelled document");
		}
		for (String key : values.keySet()) {
			doc.put(key, values.get(key));
		}
		doc.put("modified", now());
		return doc;
	}

	static JSONObject savedocs(Map<String, String> p) {
		JSONObject sent = new JSONObject(p.get("doc"));
		String action = p.getOrDefault("action", "Save");
		switch (action) {
		case "Save":
			return docs(save(sent, true));
		case "Submit":
			return docs(submit(save(sent, true)));
		case "Update":
			JSONObject stored = need(sent.getString("doctype"), sent.optString("name"));
			if (stored.getInt("docstatus") != 1) {
				throw new Fail(417, "ValidationError", "Update is only for submitted documents");
			}
			return docs(save(sent, false));
		case "Cancel":
			return docs(cancel(need(sent.getString("doctype"), sent.optString("name"))));
		default:
			throw new Fail(417, "ValidationError", "Unknown action " + action);
		}
	}

	static JSONObject resource(String method, String rest, Map<String, String> p) {
		String[] parts = rest.split("/", 2);
		String doctype = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
		String name = parts.length > 1 && !parts[1].isEmpty() ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null;
		JSONObject body = p.containsKey("_body") ? new JSONObject(p.get("_body"))
				: p.containsKey("data") ? new JSONObject(p.get("data")) : new JSONObject();
		switch (method) {
		case "HEAD":
		case "GET":
			if (name == null) {
				p.put("doctype", doctype);
				return new JSONObject().put("data", getList(p));
			}
			return new JSONObject().put("data", need(doctype, name));
		case "POST":
			body.put("doctype", doctype);
			body.remove("name");
			return new JSONObject().put("data", insert(body));
		case "PUT":
		case "PATCH":
			need(doctype, name);
			body.put("doctype", doctype).put("name", name);
			body.remove("modified");
			return new JSONObject().put("data", save(body, false));
		case "DELETE":
			JSONObject doc = need(doctype, name);
			if (doc.getInt("docstatus") == 1) {
				throw new Fail(417, "ValidationError", "Submitted Record cannot be deleted. You must Cancel it first.");
			}
			// The document is removed without checking other documents that link to it. Frappe
			// refuses such a delete with a LinkExistsError.
			table(doctype).remove(name);
			return new JSONObject().put("message", "ok").put("_status", 202);
		default:
			throw new Fail(405, "MethodNotAllowed", method);
		}
	}

	// ---------------------------------------------------------------- flows and custom methods

	/** Workflow / superflow / powerflow action: the transition of a stored Workflow of the doctype, else the
	 * action's own state (Approve → Approved); an approved or submitted state submits the document. */
	static JSONObject transition(JSONObject doc, String action, String reason) {
		String state = doc.optString("workflow_state", "Draft");
		String next = null;
		for (JSONObject wf : table("Workflow").values()) {
			if (wf.optString("document_type").equals(doc.getString("doctype"))) {
				// A transition is matched on state and action only. The allowed role and condition
				// that Frappe also checks are ignored.
				for (Object t : wf.optJSONArray("transitions")) {
					JSONObject tr = (JSONObject) t;
					if (tr.optString("state").equals(state) && tr.optString("action").equals(action)) {
						next = tr.getString("next_state");
					}
				}
				if (next == null) {
					throw new Fail(417, "WorkflowTransitionError", "Not a valid Workflow Action " + action + " from " + state);
				}
			}
		}
		if (next == null) {
			next = Map.of("Approve", "Approved", "Reject", "Rejected", "Submit", "Submitted", "Cancel", "Cancelled",
					"Review", "Reviewed").getOrDefault(action, action);
		}
		doc.put("workflow_state", next).put("modified", now());
		if (reason != null) {
			doc.put("reason", reason);
		}
		if ((next.equals("Approved") || next.equals("Submitted")) && doc.getInt("docstatus") == 0) {
			submit(doc);
		} else if ((next.equals("Rejected") || next.equals("Cancelled")) && doc.getInt("docstatus") == 1) {
			cancel(doc);
		}
		return doc;
	}

	/** runserverobj: "create_<doctype>" makes that doctype's document from the fields of the doc sent. */
	static JSONObject runServerObject(Map<String, String> p) {
		String method = p.getOrDefault("method", "");
		if (!method.startsWith("create_")) {
			throw new Fail(417, "AttributeError", "Method " + method + " not found");
		}
		StringBuilder doctype = new StringBuilder();
		for (String word : method.substring("create_".length()).split("_")) {
			doctype.append(doctype.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		JSONObject doc = new JSONObject(p.get("docs"));
		doc.put("doctype", doctype.toString());
		doc.remove("name");
		return docs(insert(doc));
	}

	/** make_mapped_doc: ...<source_doctype>.make_<target_doctype> gives an unsaved target with the source's fields. */
	static JSONObject mappedDoc(String method, String sourceName) {
		String[] parts = method.split("\\.");
		String source = title(parts[parts.length - 2]);
		String target = title(parts[parts.length - 1].replaceFirst("^make_", ""));
		JSONObject from = need(source, sourceName);
		JSONObject doc = new JSONObject(from.toString());
		for (String key : new String[] { "name", "creation", "modified", "docstatus", "status", "owner" }) {
			doc.remove(key);
		}
		doc.put("doctype", target).put("__islocal", 1).put("docstatus", 0);
		String link = parts[parts.length - 2];
		JSONArray items = doc.optJSONArray("items") == null ? new JSONArray() : doc.getJSONArray("items");
		for (Object row : items) {
			JSONObject r = (JSONObject) row;
			r.remove("name");
			r.remove("parent");
			r.put("doctype", target + " Item").put(link, sourceName);
		}
		doc.put("items", items);
		if (!doc.has("taxes")) {
			doc.put("taxes", new JSONArray());
		}
		return doc;
	}

	static String title(String snake) {
		StringBuilder out = new StringBuilder();
		for (String word : snake.split("_")) {
			out.append(out.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return out.toString();
	}

	static String otp() {
		return String.valueOf(100000 + RANDOM.nextInt(900000));
	}

	static JSONObject casOtp(Map<String, String> p) {
		String key = p.getOrDefault("search_key", "mobile_no");
		String value = p.get("search_value");
		List<JSONObject> users = query("User", new JSONObject().put(key, value).toString());
		if (users.isEmpty()) {
			throw new Fail(404, "DoesNotExistError", "No user with " + key + " " + value);
		}
		String user = users.get(0).getString("name");
		List<JSONObject> open = query("CAS OTP", new JSONObject().put("user", user).put("status", "Generated").toString());
		JSONObject doc = open.isEmpty() ? insert(new JSONObject().put("doctype", "CAS OTP").put("user", user)
				.put(key, value).put("otp", otp()).put("status", "Generated")) : open.get(0);
		return msg(new JSONObject().put("otp", doc.getString("otp")));
	}

	static JSONObject custom(String cmd, Map<String, String> p, String user) {
		String last = cmd.substring(cmd.lastIndexOf('.') + 1);
		switch (last) {
		case "sync_data": {
			JSONObject body = new JSONObject(p.getOrDefault("_body", "{}"));
			JSONArray data = body.optJSONArray("data") == null ? new JSONArray().put(body) : body.getJSONArray("data");
			JSONArray names = new JSONArray();
			for (Object d : data) {
				names.put(insert((JSONObject) d).getString("name"));
			}
			return msg(new JSONObject().put("synced", names));
		}
		case "create_project_closure_request": {
			JSONObject args = new JSONObject(p.get("args"));
			String project = args.getString("proj_temp");
			if (!query("Project Closure Request", new JSONObject().put("project", project).put("status", "Open").toString()).isEmpty()) {
				throw new Fail(417, "ValidationError", "Error !!! Already Project Closure Request Raised for " + project);
			}
			JSONObject req = insert(new JSONObject().put("doctype", "Project Closure Request").put("project", project)
					.put("requested_by", args.optString("requested_by")).put("requester_reason", args.optString("reason"))
					.put("status", "Open"));
			if (find("Project", project) != null) {
				find("Project", project).put("status", "Closure Requested");
			}
			// the app msgprints its outcome, as the closure flow reads
			return msg(req.getString("name")).put("_server_messages", new JSONArray().put(new JSONObject()
					.put("message", "Project Closure Request " + req.getString("name") + " raised").toString()).toString());
		}
		case "create_project": {
			String name = p.get("proj_temp");
			JSONObject project = find("Project", name);
			if (project == null) {
				project = insert(new JSONObject().put("doctype", "Project").put("project_name", name));
			}
			for (JSONObject req : query("Project Closure Request", new JSONObject().put("project", name).put("status", "Open").toString())) {
				throw new Fail(417, "ValidationError", "Project Closure Request " + req.getString("name") + " is still Open");
			}
			project.put("status", "Open").put("modified", now());
			return msg(project.getString("name"));
		}
		case "create_po": {
			JSONObject doc = new JSONObject(p.get("doc"));
			doc.put("doctype", "Purchase Order");
			need("Supplier", doc.optString("supplier"));
			return msg(submit(insert(doc)).getString("name"));
		}
		case "add_multiple_reasons": {
			need(p.get("doctype"), p.get("name"));
			String values = p.getOrDefault("values", "");
			JSONArray reasons = values.trim().startsWith("[") ? new JSONArray(values) : new JSONArray().put(values);
			JSONArray names = new JSONArray();
			for (Object reason : reasons) {
				names.put(insert(new JSONObject().put("doctype", "Reason Tracker").put("reference_doctype", p.get("doctype"))
						.put("reference_name", p.get("name")).put("reason", reason)).getString("name"));
			}
			return msg(names);
		}
		case "enqueue_mr_creation_for_warehouse": {
			JSONObject wh = need("Warehouse", p.get("warehouse"));
			return msg(insert(new JSONObject().put("doctype", "Material Request").put("material_request_type", "Purchase")
					.put("set_warehouse", wh.getString("name")).put("owner_user", user)).getString("name"));
		}
		case "create_pr": {
			JSONObject doc = new JSONObject().put("doctype", "Purchase Receipt");
			for (String key : p.keySet()) {
				doc.put(key, p.get(key).trim().startsWith("[") ? new JSONArray(p.get(key)) : p.get(key));
			}
			if (doc.has("purchase_order")) {
				JSONObject po = need("Purchase Order", doc.getString("purchase_order"));
				doc.put("supplier", po.opt("supplier")).put("items", new JSONArray(po.optJSONArray("items").toString()));
				for (Object row : doc.getJSONArray("items")) {
					((JSONObject) row).put("doctype", "Purchase Receipt Item").put("purchase_order", po.getString("name")).remove("name");
				}
			}
			return msg(submit(insert(doc)).getString("name"));
		}
		case "request_for_approval": {
			JSONObject log = need("Station Operation Log", p.get("name"));
			if (!log.optString("status").equals("Open")) {
				throw new Fail(417, "ValidationError", "Station Operation Log " + log.getString("name") + " is not Open");
			}
			log.put("status", "Pending Approval").put("closure_reason", p.get("reason")).put("modified", now());
			return msg(log);
		}
		case "approve": {
			JSONObject log = need("Station Operation Log", p.get("name"));
			if (!log.optString("status").equals("Pending Approval")) {
				throw new Fail(417, "ValidationError", "No approval request for " + log.getString("name"));
			}
			log.put("status", "Closed").put("approved_by", user).put("modified", now());
			return msg(log);
		}
		case "generate_otp_and_create_otp_doc":
		case "order_on_credit": {
			JSONObject body = p.containsKey("_body") ? new JSONObject(p.get("_body")) : new JSONObject(p);
			String invoice = body.optString("sales_invoice");
			need("Sales Invoice", invoice);
			JSONObject doc = insert(new JSONObject().put("doctype", "OTP").put("ref_doc_type", "Sales Invoice")
					.put("ref_doc_name", invoice).put("customer", body.optString("customer"))
					.put("value", body.optString("value")).put("purpose", body.optString("purpose"))
					.put("otp", otp()).put("tmp_id", UUID.randomUUID().toString()).put("status", "Generated"));
			JSONObject out = new JSONObject().put("otp", doc.getString("otp")).put("tmp_id", doc.getString("tmp_id"));
			return last.equals("order_on_credit") ? out : msg(out);
		}
		case "validate_delivery_otp": {
			List<JSONObject> found = query("OTP", new JSONObject().put("tmp_id", p.getOrDefault("tmp_id", "")).toString());
			if (found.isEmpty() || !found.get(0).optString("otp").equals(p.get("otp"))
					|| !found.get(0).optString("status").equals("Generated")
					|| !found.get(0).optString("ref_doc_name").equals(p.get("sales_invoice"))) {
				throw new Fail(417, "ValidationError", "Invalid OTP");
			}
			found.get(0).put("status", "Verified").put("modified", now());
			return msg(new JSONObject().put("status", "Verified").put("sales_invoice", p.get("sales_invoice")));
		}
		case "get_catalog":
		case "get_catalogue": {
			if (p.containsKey("customer")) {
				need("Customer", p.get("customer"));
			}
			JSONArray items = new JSONArray();
			for (JSONObject ip : table("Item Price").values()) {
				JSONObject item = find("Item", ip.optString("item_code"));
				items.put(new JSONObject().put("item_code", ip.optString("item_code"))
						.put("item_name", item == null ? ip.optString("item_code") : item.optString("item_name", item.getString("name")))
						.put("uom", ip.opt("uom")).put("rate", number(ip.opt("price_list_rate"))));
			}
			return msg(items);
		}
		case "onboard_customer": {
			JSONObject body = new JSONObject(p.getOrDefault("_body", "{}"));
			body.put("doctype", "Customer");
			return msg(insert(body).getString("name"));
		}
		default:
			throw new Fail(404, "NotFound", "Failed to get method for command " + cmd);
		}
	}
}
