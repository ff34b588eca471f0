package com.quaderia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

/**
 * A plain stand-in for the promotion backend (an ad service, not rebuilt), used by the tests and
 * the example. It serves one data folder: {@code <breakpoint>.json} is the promotion answered for
 * that breakpoint (204 when there is none) and {@code img/<file>} the images the promotions point
 * at; {@code {base}} in the stored JSON is replaced by {@code http://127.0.0.1:<port>}. The SDK is
 * pointed at it with the preferences core_url = {@link #coreUrl()} and analytics_url =
 * {@link #analyticsUrl()}. It ignores the signature and the secret, prints one line for each
 * request and keeps every request for {@link #requests()}.
 *
 * Run on its own: {@code java stubs/com/quaderia/stub/BackendServer.java <port> <dataFolder>}.
 */
public final class BackendServer {

	/** One request as received; headers is the server's Headers, so names match in any case. */
	public static final class Request {
		public final String method, path, query, body;
		public final Map<String, List<String>> headers;

		Request(String method, String path, String query, String body, Map<String, List<String>> headers) {
			this.method = method; this.path = path; this.query = query; this.body = body; this.headers = headers;
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File data;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** The idid given to each X-Quaderia-Device value. */
	private final Map<String, String> idids = new ConcurrentHashMap<String, String>();
	/** Tracking values of recommended apps presented or clicked, read from then on. */
	private final Set<String> read = ConcurrentHashMap.newKeySet();

	private BackendServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts serving the data folder on 127.0.0.1; port 0 picks a free port. */
	public static BackendServer start(int port, File data) throws IOException {
		return new BackendServer(port, data);
	}

	public int port() { return server.getAddress().getPort(); }
	public String baseUrl() { return "http://127.0.0.1:" + port(); }
	/** The value for the core_url preference. */
	public String coreUrl() { return baseUrl() + "/core"; }
	/** The value for the analytics_url preference. */
	public String analyticsUrl() { return baseUrl() + "/analytics"; }
	/** A copy of the requests received so far, oldest first. */
	public List<Request> requests() { return new ArrayList<Request>(requests); }

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("backend: serving " + args[1] + ", core_url=" + s.coreUrl() + " analytics_url=" + s.analyticsUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
		Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
				body, Collections.unmodifiableMap(ex.getRequestHeaders()));
		requests.add(r);
		String note;
		try {
			note = answer(ex, r);
		} catch (RuntimeException e) {
			note = "-> 400 " + e;
			send(ex, 400, String.valueOf(e));
		}
		System.out.println("backend: " + r.method + " " + r.path + " " + note);
		ex.close();
	}

	/** Sends the reply and returns what the printed line shows after the method and path. */
	private String answer(HttpExchange ex, Request r) throws IOException {
		Map<String, Object> json = r.body.isEmpty() ? new LinkedHashMap<String, Object>() : get(Json.parse(r.body), null);
		List<Object> trackingList = list(json, "trackingList");
		String route = r.method + " " + r.path;
		if (route.equals("POST /core/app_start")) {
			String idid = (String) json.get("idid");
			if (idid == null || idid.isEmpty())
				idid = idids.computeIfAbsent(String.valueOf(r.header("X-Quaderia-Device")), k -> "idid-" + (idids.size() + 1));
			send(ex, 200, "{\"idid\":" + Json.write(idid) + "}");
			return "idid=" + idid + " idfa=" + json.get("idfa") + " -> 200";
		} else if (route.equals("GET /core/load_promotion")) {
			return loadPromotion(ex, query(r.query));
		} else if (route.equals("POST /core/promo_click") || route.equals("POST /core/promo_present")) {
			if ("recommended".equals(json.get("promotionType")))
				for (Object t : json.containsKey("tracking") ? Collections.singletonList(json.get("tracking")) : trackingList)
					read.add((String) t);
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> e : json.entrySet())
				sb.append(e.getKey().equals("presentedTime") ? "" : e.getKey() + "=" + (e.getValue() instanceof String ? e.getValue() : Json.write(e.getValue())) + " ");
			send(ex, 204, null);
			return sb + "-> 204";
		} else if (route.equals("POST /core/recommended_apps_badge")) {
			Map<String, Object> reply = new LinkedHashMap<String, Object>(), readMap = new LinkedHashMap<String, Object>();
			for (File file : data.listFiles((dir, name) -> name.endsWith(".json"))) {
				Object stored = Json.parse(read(file));
				for (Object app : "recommended".equals(get(get(stored, "header"), "promotionType")) ? list(stored, "recommendations") : list(null, null)) {
					boolean isRead = read.contains(get(app, "tracking")) || Boolean.TRUE.equals(get(app, "read"));
					if (trackingList.contains(get(app, "tracking")))
						readMap.put(get(app, "tracking"), isRead);
				}
			}
			reply.put("readMap", readMap);
			send(ex, 200, Json.write(reply));
			return Json.write(reply) + " -> 200";
		} else if (route.equals("POST /analytics/package")) {
			StringBuilder sb = new StringBuilder("idid=" + json.get("idid") + " sessions:");
			for (Object session : list(json, "sessions")) {
				sb.append(" [").append(Objects.toString(get(session, get(session, "sessionId") != null ? "sessionId" : "id")));
				for (Object e : list(session, "events"))
					sb.append(' ').append(Objects.toString(get(e, "name")));
				sb.append(']');
			}
			send(ex, 204, null);
			return sb + " -> 204";
		}
		File image = new File(new File(data, "img"), r.path.substring(r.path.lastIndexOf('/') + 1));
		boolean found = r.method.equals("GET") && r.path.matches("/img/[\\w.-]+") && image.isFile();
		if (found)
			ex.getResponseHeaders().set("Content-Type", "image/png");
		send(ex, found ? 200 : 404, found ? Files.readAllBytes(image.toPath()) : null);
		return found ? "-> 200" : "-> 404";
	}

	/** The stored promotion of a breakpoint; recommended apps are cut into pages of page.size apps. */
	private String loadPromotion(HttpExchange ex, Map<String, String> q) throws IOException {
		String breakpoint = q.get("breakpoint"), note = "breakpoint=" + breakpoint;
		File file = new File(data, breakpoint + ".json");
		Map<String, Object> promotion = breakpoint != null && breakpoint.matches("[\\w:-]+") && file.isFile()
				? get(Json.parse(read(file).replace("{base}", baseUrl())), null) : null;
		Object type = promotion == null ? null : get(promotion.get("header"), "promotionType");
		if ("recommended".equals(type)) {
			Map<String, Object> page = get(promotion, "page");
			List<Object> apps = get(promotion, "recommendations");
			int size = ((Number) page.get("size")).intValue(), current = Integer.parseInt(q.containsKey("page") ? q.get("page") : "0");
			List<Object> slice = new ArrayList<Object>(apps.subList(Math.min(current * size, apps.size()), Math.min((current + 1) * size, apps.size())));
			for (Object app : slice)
				if (read.contains(get(app, "tracking")))
					BackendServer.<Map<String, Object>>get(app, null).put("read", true);
			page.put("size", slice.size());
			page.put("count", (apps.size() + size - 1) / size);
			page.put("current_page", current);
			page.put("cursor", "c" + current);
			promotion.put("recommendations", slice);
			promotion = slice.isEmpty() ? null : promotion;
			note += (q.containsKey("page") ? " page=" + current + " cursor=" + q.get("cursor") : "") + " apps=" + slice.size() + "/" + apps.size();
		}
		send(ex, promotion == null ? 204 : 200, promotion == null ? null : Json.write(promotion));
		return note + (promotion == null ? " -> 204" : " -> 200 " + type);
	}

	/** The value of key in the JSON object o, or o itself when key is null, as the type wanted. */
	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String key) {
		return (T) (key == null ? o : ((Map<String, Object>) o).get(key));
	}

	/** The JSON array under key in o, empty when there is none. */
	private static List<Object> list(Object o, String key) {
		return o != null && get(o, key) instanceof List ? get(o, key) : new ArrayList<Object>();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			q.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
		return q;
	}

	private static void send(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : (byte[]) body;
		if (body instanceof String)
			ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
		ex.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
		if (bytes != null)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
	}

	/** The smallest JSON reader and writer the payloads need: maps, lists, strings, numbers, booleans. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) { this.s = s; }

		static Object parse(String s) { return new Json(s).value(); }

		private Object value() {
			char c = skip(' ').s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				List<Object> list = new ArrayList<Object>();
				do {
					if (skip(s.charAt(i)).s.charAt(i) == '}' || s.charAt(i) == ']')
						break;
					if (c == '[')
						list.add(value());
					else
						map.put((String) value(), skip(':').value());
					skip(' ');
				} while (s.charAt(i) == ',');
				i++;
				return c == '{' ? map : list;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; sb.append(c))
					if (c == '\\')
						c = (c = s.charAt(i++)) == 'u' ? (char) Integer.parseInt(s.substring(i, i += 4), 16)
								: "bfnrt".indexOf(c) < 0 ? c : "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "+-.".indexOf(s.charAt(i)) >= 0))
				i++;
			String t = s.substring(start, i);
			return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t)
					: t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
		}

		/** Skips white space, and then the expected character and white space if it is not ' '. */
		private Json skip(char expected) {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
			if (expected != ' ' && s.charAt(i++) != expected)
				throw new IllegalArgumentException("'" + expected + "' expected at " + i);
			return expected == ' ' ? this : skip(' ');
		}

		@SuppressWarnings("unchecked")
		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			if (o instanceof Map || o instanceof List) {
				boolean isMap = o instanceof Map;
				for (Object v : isMap ? ((Map<String, Object>) o).entrySet() : (List<Object>) o) {
					sb.append(sb.length() == 0 ? "" : ",").append(isMap ? write(((Map.Entry<String, Object>) v).getKey()) + ":" + write(((Map.Entry<String, Object>) v).getValue()) : write(v));
				}
				return isMap ? "{" + sb + "}" : "[" + sb + "]";
			}
			if (!(o instanceof String))
				return String.valueOf(o);
			for (char c : ((String) o).toCharArray())
				sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return "\"" + sb + "\"";
		}
	}
}
