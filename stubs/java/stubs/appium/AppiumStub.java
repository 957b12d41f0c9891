// Stands in for an Appium server with an Android or iOS device, and for the BrowserStack hub, which speaks the
// same protocol: the W3C WebDriver endpoints that the engine's mobile calls reach (SetAppiumDriver,
// SetSeleniumDriver.setAndroidDriver, MobileActions, AndroidActions, AppiumTearDown), at the address of the setting
// appium.server.url (browserstack.hub.url points there too). An app session's screen is the XML tree of the file
// it was started with (as Appium's page source: resource-id, name, text, displayed, enabled, bounds); typing changes
// that tree's text, so a later read sees it. A session whose capabilities name a browser is handed on to Debian's
// chromedriver, started on a free port, and every later command of that session is passed on to it.
// App sessions answer: new and delete session, find element (xpath, id, accessibility id, class name,
// -android uiautomator: a new UiSelector() chain of text, textContains, resourceId, description, className, or
// new UiScrollable(...).scrollIntoView(selector), which finds the element of its selector; in the FLUTTER context
// the Flutter finder encoded in an element id), click, send keys, clear, text, displayed, enabled, screenshot, page
// source (the current tree as XML), window rect (the root element's bounds, else one phone size), W3C pointer actions
// (a down and up at one point taps the element whose bounds hold it, as a click does; a swipe brings in the elements
// marked offscreen="true", which no find sees before it, and else changes nothing, since the screen does not move),
// context, location, execute (flutter: commands) and terminate app.
package stubs.appium;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppiumStub {

	static final String ELEMENT_KEY = "element-6066-11e4-a52e-4f735466cecf";
	static final HttpClient http = HttpClient.newHttpClient();

	/** Every command received, as "METHOD command body" (the command is the path after the session id). */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

	static final Map<String, AppSession> sessions = Collections.synchronizedMap(new HashMap<>());
	static final Set<String> browserSessions = Collections.synchronizedSet(new HashSet<>());
	static HttpServer server;
	static String basePath;
	static String screenFile;
	static Process chromedriver;
	static String chromedriverUrl;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "src/test/resources/mobile/screen.xml");
		Runtime.getRuntime().addShutdownHook(new Thread(AppiumStub::stop));
		System.out.println("Appium stand-in at " + setting() + ", screen " + screenFile);
	}

	/** Serves at the address of the setting appium.server.url; app sessions show the XML file given. */
	public static synchronized void start(String screen) throws Exception {
		screenFile = screen;
		URL url = new URL(setting());
		basePath = url.getPath().replaceAll("/$", "");
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort());
		for (int tries = 0;; tries++) {
			try {
				server = HttpServer.create(address, 0);
				break;
			} catch (BindException e) {
				if (tries == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		server.createContext(basePath.isEmpty() ? "/" : basePath, AppiumStub::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (chromedriver != null) {
			chromedriver.destroy();
			chromedriver = null;
		}
		sessions.clear();
		browserSessions.clear();
	}

	static String setting() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = AppiumStub.class.getClassLoader().getResourceAsStream("automation.properties")) {
			properties.load(in);
		}
		return System.getProperty("appium.server.url", properties.getProperty("appium.server.url"));
	}

	static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath().substring(basePath.length()).replaceAll("/$", "");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] parts = path.split("/", 4);
			if (path.equals("/session") && method.equals("POST")) {
				received.add("POST session " + body);
				Answer created = newSession(new JSONObject(body));
				status = created.status;
				answer = created.body;
			} else if (parts.length >= 3 && parts[1].equals("session")) {
				String command = parts.length == 4 ? parts[3] : "";
				received.add(method + " " + command + " " + body);
				if (browserSessions.contains(parts[2])) {
					Answer passed = chromedriver(method, path, body);
					status = passed.status;
					answer = passed.body;
				} else if (sessions.containsKey(parts[2])) {
					answer = value(sessions.get(parts[2]).command(method, command, body.isEmpty() ? new JSONObject()
							: new JSONObject(body)));
				} else {
					throw new Failure(404, "invalid session id", "No session " + parts[2]);
				}
				if (method.equals("DELETE") && command.isEmpty()) {
					sessions.remove(parts[2]);
					browserSessions.remove(parts[2]);
				}
			} else if (path.equals("/status")) {
				answer = value(new JSONObject().put("ready", true).put("message", "Appium stand-in"));
			} else {
				throw new Failure(404, "unknown command", method + " " + path);
			}
		} catch (Failure f) {
			status = f.status;
			answer = value(new JSONObject().put("error", f.error).put("message", f.getMessage()).put("stacktrace", ""));
		} catch (Exception e) {
			status = 500;
			answer = value(new JSONObject().put("error", "unknown error").put("message", e.toString()).put("stacktrace",
					""));
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static String value(Object value) {
		return new JSONObject().put("value", value == null ? JSONObject.NULL : value).toString();
	}

	static Answer newSession(JSONObject request) throws Exception {
		JSONObject asked = request.getJSONObject("capabilities");
		JSONObject caps = new JSONObject(asked.optJSONObject("alwaysMatch", new JSONObject()).toMap());
		JSONArray firstMatch = asked.optJSONArray("firstMatch");
		if (firstMatch != null && !firstMatch.isEmpty()) {
			firstMatch.getJSONObject(0).toMap().forEach(caps::put);
		}
		JSONObject bstack = caps.optJSONObject("bstack:options", new JSONObject());
		if (!caps.optString("browserName", bstack.optString("browserName")).isEmpty()) {
			// Every browser session becomes headless Chrome with these arguments, whatever browser
			// or options were asked for, whereas Appium or BrowserStack would start the browser
			// that was asked for.
			JSONObject chrome = new JSONObject().put("browserName", "chrome").put("goog:chromeOptions",
					new JSONObject().put("args", new JSONArray().put("--headless=new").put("--no-sandbox")
							.put("--disable-dev-shm-usage")));
			Answer created = chromedriver("POST", "/session",
					new JSONObject().put("capabilities", new JSONObject().put("alwaysMatch", chrome)).toString());
			JSONObject value = new JSONObject(created.body).getJSONObject("value");
			if (value.has("sessionId")) {
				browserSessions.add(value.getString("sessionId"));
			}
			return created;
		}
		JSONObject answered = new JSONObject();
		for (String key : caps.keySet()) {
			answered.put(key.replaceFirst("^appium:", ""), caps.get(key));
		}
		String id = UUID.randomUUID().toString();
		sessions.put(id, new AppSession(answered, screenFile));
		return new Answer(200, value(new JSONObject().put("sessionId", id).put("capabilities", answered)));
	}

	/** Passes a command on to Debian's chromedriver, started on a free port the first time. */
	static Answer chromedriver(String method, String path, String body) throws Exception {
		synchronized (AppiumStub.class) {
			if (chromedriver == null) {
				int port;
				try (ServerSocket socket = new ServerSocket(0)) {
					port = socket.getLocalPort();
				}
				chromedriver = new ProcessBuilder("chromedriver", "--port=" + port)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
				chromedriverUrl = "http://localhost:" + port;
				for (int i = 0; i < 100 && !ready(); i++) {
					Thread.sleep(100);
				}
			}
		}
		HttpRequest.BodyPublisher publisher = body.isEmpty() ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(body);
		HttpResponse<String> answer = http.send(HttpRequest.newBuilder(URI.create(chromedriverUrl + path))
				.method(method, publisher).header("Content-Type", "application/json; charset=utf-8").build(),
				HttpResponse.BodyHandlers.ofString());
		return new Answer(answer.statusCode(), answer.body());
	}

	static boolean ready() {
		try {
			return http.send(HttpRequest.newBuilder(URI.create(chromedriverUrl + "/status")).build(),
					HttpResponse.BodyHandlers.ofString()).statusCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	static class Answer {
		final int status;
		final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	static class Failure extends Exception {
		final int status;
		final String error;

		Failure(int status, String error, String message) {
			super(message);
			this.status = status;
			this.error = error;
		}
	}

	/** An app on the device: its screen tree, the elements found on it, its context and location. */
	static class AppSession {
		final JSONObject caps;
		final Document screen;
		final Map<String, Element> elements = new HashMap<>();
		String context = "NATIVE_APP";
		JSONObject location;
		boolean running = true;
		boolean swiped;

		AppSession(JSONObject caps, String file) throws Exception {
			this.caps = caps;
			this.screen = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
		}

		Object command(String method, String command, JSONObject body) throws Exception {
			String[] parts = command.split("/");
			switch (method + " " + parts[0]) {
			case "DELETE ":
				return null;
			case "POST element":
				if (parts.length == 1) {
					List<Element> found = find(body.getString("using"), body.getString("value"));
					if (found.isEmpty()) {
						throw new Failure(404, "no such element", "No element " + body);
					}
					return reference(found.get(0));
				}
				return elementCommand(method, parts, body);
			case "GET element":
				return elementCommand(method, parts, body);
			case "GET screenshot":
				return screenshot();
			case "GET source":
				StringWriter source = new StringWriter();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(screen), new StreamResult(source));
				return source.toString();
			case "GET window":
				if (!command.equals("window/rect")) {
					break;
				}
				int[] size = bounds(screen.getDocumentElement().getElementsByTagName("*").item(0));
				// Without bounds on the first element, the size is fixed at 1080 by 2340, whereas
				// Appium reports the device's own window.
				return new JSONObject().put("x", 0).put("y", 0).put("width", size == null ? 1080 : size[2])
						.put("height", size == null ? 2340 : size[3]);
			case "POST actions":
				actions(body.getJSONArray("actions"));
				return null;
			case "GET context":
				return context;
			case "POST context":
				String name = body.getString("name");
				// Only these two contexts exist here; Appium also lists the WEBVIEW contexts of an
				// app that has web views.
				if (!name.equals("NATIVE_APP") && !name.equals("FLUTTER")) {
					throw new Failure(404, "no such context", "No context " + name);
				}
				context = name;
				return null;
			case "POST location":
				location = body.getJSONObject("location");
				return null;
			case "POST execute":
				return execute(body.getString("script"), body.getJSONArray("args"));
			case "POST appium":
				if (command.equals("appium/device/terminate_app")) {
					String app = body.optString("appId", body.optString("bundleId"));
					boolean wasRunning = running && app.equals(caps.optString("appPackage", caps.optString("bundleId")));
					running &= !wasRunning;
					return wasRunning;
				}
				break;
			default:
			}
			throw new Failure(404, "unknown command", method + " " + command);
		}

		/**
		 * W3C pointer actions: a pointer down and up at one point taps the displayed element whose bounds hold the
		 * point, as a click does; a move between them (a swipe) brings in the elements marked offscreen="true" and
		 * else changes nothing, since this screen does not move.
		 */
		void actions(JSONArray sources) throws Exception {
			for (Object source : sources) {
				int x = 0, y = 0, downX = -1, downY = -1;
				for (Object item : ((JSONObject) source).getJSONArray("actions")) {
					JSONObject action = (JSONObject) item;
					switch (action.getString("type")) {
					case "pointerMove":
						x = action.getInt("x");
						y = action.getInt("y");
						break;
					case "pointerDown":
						downX = x;
						downY = y;
						break;
					case "pointerUp":
						if (downX == x && downY == y) {
							tap(x, y);
						} else if (downX >= 0) {
							swiped = true;
						}
						downX = -1;
						break;
					default:
					}
				}
			}
		}

		void tap(int x, int y) throws Exception {
			Element tapped = null;
			for (Element element : find("xpath", "//*[@bounds]")) {
				int[] box = bounds(element);
				if (!element.getAttribute("displayed").equals("false") && x >= box[0] && x < box[2] && y >= box[1]
						&& y < box[3]) {
					tapped = element; // the innermost: later in document order
				}
			}
			if (tapped != null && !tapped.getAttribute("enabled").equals("false")) {
				elementCommand("POST", new String[] { "element", reference(tapped).getString(ELEMENT_KEY), "click" },
						new JSONObject());
			}
		}

		/** An element's bounds "[x1,y1][x2,y2]" as {x1, y1, x2, y2}, or null. */
		static int[] bounds(Node node) {
			String bounds = node == null ? "" : ((Element) node).getAttribute("bounds");
			Matcher m = Pattern.compile("\\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]").matcher(bounds);
			return m.matches() ? new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)) } : null;
		}

		/**
		 * A UiAutomator selector as an XPath: a new UiSelector() chain of text, textContains, resourceId,
		 * description and className, or new UiScrollable(...).scrollIntoView(selector), which finds the element
		 * of its selector.
		 */
		static String uiSelector(String value) throws Failure {
			Matcher scroll = Pattern.compile(".*\\.scrollIntoView\\((.*)\\)\\s*;?\\s*").matcher(value);
			String selector = scroll.matches() ? scroll.group(1) : value;
			List<String> conditions = new ArrayList<>();
			Matcher call = Pattern.compile("(\\w+)\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\)").matcher(selector);
			while (call.find()) {
				String arg = call.group(2).replace("\\\"", "\"");
				switch (call.group(1)) {
				case "text":
					conditions.add("@text=" + literal(arg));
					break;
				case "textContains":
					conditions.add("contains(@text, " + literal(arg) + ")");
					break;
				case "resourceId":
					conditions.add("@resource-id=" + literal(arg));
					break;
				case "description":
					conditions.add("(@content-desc=" + literal(arg) + " or @name=" + literal(arg) + ")");
					break;
				case "className":
					conditions.add("name()=" + literal(arg));
					break;
				default:
					throw new Failure(400, "invalid selector", "UiSelector method not supported: " + call.group(1));
				}
			}
			if (conditions.isEmpty()) {
				throw new Failure(400, "invalid selector", "No UiSelector in " + value);
			}
			return "//*[" + String.join(" and ", conditions) + "]";
		}

		static String literal(String text) {
			return text.contains("'") ? "\"" + text + "\"" : "'" + text + "'";
		}

		/** The flutter: commands of MobileActions: wait for a finder's element or its absence, text entry. */
		Object execute(String script, JSONArray args) throws Exception {
			switch (script) {
			case "flutter:setTextEntryEmulation":
				return null;
			// Both waits look only once and answer at once, whereas the Flutter driver keeps
			// waiting up to its timeout.
			case "flutter:waitFor":
				element(args.getJSONObject(0).getString(ELEMENT_KEY));
				return null;
			case "flutter:waitForAbsent":
				try {
					element(args.getJSONObject(0).getString(ELEMENT_KEY));
				} catch (Failure absent) {
					return null;
				}
				throw new Failure(500, "timeout", "Element still present: " + args.get(0));
			default:
				throw new Failure(404, "unknown command", "Script not supported: " + script);
			}
		}

		/**
		 * The element of an id this session gave, or in the FLUTTER context the element of the finder that
		 * FlutterFinder encodes in the id (base64 JSON): ByValueKey (resource-id), ByText, BySemanticsLabel
		 * (name), ByType (tag).
		 */
		Element element(String id) throws Exception {
			if (elements.containsKey(id)) {
				return elements.get(id);
			}
			if (context.equals("FLUTTER")) {
				JSONObject finder;
				try {
					finder = new JSONObject(new String(Base64.getDecoder().decode(id), StandardCharsets.UTF_8));
				} catch (RuntimeException notAFinder) {
					throw new Failure(404, "no such element", "No element " + id);
				}
				List<Element> found;
				switch (finder.getString("finderType")) {
				case "ByValueKey":
					found = find("id", finder.get("keyValueString").toString());
					break;
				case "ByText":
					found = find("xpath", "//*[@text='" + finder.getString("text") + "']");
					break;
				case "BySemanticsLabel":
					found = find("accessibility id", finder.getString("label"));
					break;
				case "ByType":
					found = find("class name", finder.getString("type"));
					break;
				default:
					throw new Failure(400, "invalid argument", "Finder not supported: " + finder);
				}
				if (!found.isEmpty() && !found.get(0).getAttribute("displayed").equals("false")) {
					return found.get(0);
				}
			}
			throw new Failure(404, "no such element", "No element " + id);
		}

		Object elementCommand(String method, String[] parts, JSONObject body) throws Exception {
			Element element = element(parts[1]);
			switch (method + " " + (parts.length > 2 ? parts[2] : "")) {
			case "GET text":
				return element.getAttribute("text");
			case "GET displayed":
				return !element.getAttribute("displayed").equals("false");
			case "GET enabled":
				return !element.getAttribute("enabled").equals("false");
			case "POST click":
				interactable(element);
				NodeList nodes = screen.getElementsByTagName("*");
				for (int i = 0; i < nodes.getLength(); i++) {
					((Element) nodes.item(i)).removeAttribute("focused");
				}
				element.setAttribute("focused", "true");
				return null;
			case "POST clear":
				interactable(element);
				element.setAttribute("text", "");
				return null;
			case "POST value":
				interactable(element);
				element.setAttribute("text", element.getAttribute("text") + body.getString("text"));
				return null;
			default:
				throw new Failure(404, "unknown command", method + " element/" + String.join("/", parts));
			}
		}

		void interactable(Element element) throws Failure {
			if (element.getAttribute("displayed").equals("false") || element.getAttribute("enabled").equals("false")) {
				throw new Failure(400, "element not interactable", "Element " + element.getAttribute("resource-id")
						+ " is not displayed or not enabled");
			}
		}

		List<Element> find(String using, String value) throws Exception {
			String xpath;
			switch (using) {
			case "xpath":
				xpath = value;
				break;
			case "id":
				xpath = "//*[@resource-id='" + value + "' or substring-after(@resource-id, ':id/')='" + value
						+ "' or @name='" + value + "']";
				break;
			case "accessibility id":
				xpath = "//*[@content-desc='" + value + "' or @name='" + value + "']";
				break;
			case "class name":
				xpath = "//" + value;
				break;
			case "-android uiautomator":
				xpath = uiSelector(value);
				break;
			default:
				throw new Failure(400, "invalid argument", "Locator strategy not supported: " + using);
			}
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, screen,
					XPathConstants.NODESET);
			List<Element> found = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (swiped || !((Element) nodes.item(i)).getAttribute("offscreen").equals("true")) {
					found.add((Element) nodes.item(i));
				}
			}
			return found;
		}

		JSONObject reference(Element element) {
			String id = (String) element.getUserData("id");
			if (id == null) {
				id = UUID.randomUUID().toString();
				element.setUserData("id", id, null);
				elements.put(id, element);
			}
			return new JSONObject().put(ELEMENT_KEY, id).put("ELEMENT", id);
		}

		/** The screen drawn as a phone-sized picture: one line per displayed element with text. */
		String screenshot() throws IOException {
			// A drawing of the screen's texts, unlike Appium, which returns a capture of the
			// device screen.
			BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, 360, 640);
			graphics.setColor(Color.BLACK);
			NodeList nodes = screen.getElementsByTagName("*");
			for (int i = 0, y = 30; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				if (!element.getAttribute("text").isEmpty() && !element.getAttribute("displayed").equals("false")) {
					graphics.drawString(element.getAttribute("text"), 20, y);
					y += 30;
				}
			}
			graphics.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return Base64.getEncoder().encodeToString(png.toByteArray());
		}
	}
}
