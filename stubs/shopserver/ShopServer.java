package shopserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop's server (the real one cannot be had here): plain HTTP on loopback.
 * Every POST body {"request":CODE,"param":{...}} goes to the one dispatcher, which hands it to
 * the area that registered CODE; the areas answer {"code":1000,"result":...} (or another code)
 * computed from the state in memory, which starts from stubs/shop-seed.json ("{host}" in it stands
 * for the server's own URL). GETs under a
 * registered prefix serve pages and pictures. Values the app reads as strings are kept as strings.
 */
public class ShopServer {

	/** Answers one request code from its param. */
	public interface Api {
		Map<String, Object> answer(Map<String, Object> param);
	}

	/** Answers a GET (or PUT) under a path prefix. */
	public interface Page {
		void serve(HttpExchange exchange, String rest) throws IOException;
	}

	private static final Gson gson = new Gson();
	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, Page> pages = new TreeMap<String, Page>();

	/** The state: tables of rows (maps of strings), seeded from shop-seed.json. */
	public Map<String, Object> data;

	/** The orders area, whose WeChat prepay the live area shares. */
	Orders orders;

	/** When the state was last seeded (ms); times in the state can count from it. */
	public long seeded;

	/** Every request received, in order: {"request":..,"param":..}. */
	public final List<Map<String, Object>> received = new ArrayList<Map<String, Object>>();

	public ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		reset();
		onGet("GET /img/", (exchange, rest) -> send(exchange, 200, "image/png", png(rest)));
		new Store(this);
		Catalog catalog = new Catalog(this);
		new Account(this);
		new AppUpdate(this);
		new Profile(this);
		new Cart(this);
		orders = new Orders(this);
		new UserOrders(this);
		new Wallet(this);
		new Browse(this);
		new Home(this, catalog);
		new Points(this);
		new Games(this);
		new Draw(this);
		new ObjectStore(this);
		new Live(this);
		http.start();
	}

	/** Base URL of the server, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Back to the seed state. */
	public synchronized void reset() {
		try (InputStream in = ShopServer.class.getResourceAsStream("/shop-seed.json")) {
			data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<LinkedHashMap<String, Object>>() {
					}.getType());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		received.clear();
		seeded = System.currentTimeMillis();
	}

	public void on(String request, Api api) {
		apis.put(request, api);
	}

	/** methodAndPrefix such as "GET /img/". */
	public void onGet(String methodAndPrefix, Page page) {
		pages.put(methodAndPrefix, page);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (method.equals("POST") && path.startsWith("/api/")) {
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				Map<String, Object> request = gson.fromJson(body, new TypeToken<Map<String, Object>>() {
				}.getType());
				received.add(request);
				send(exchange, 200, "application/json; charset=UTF-8",
						gson.toJson(dispatch(path.substring(5), (String) request.get("request"), request.get("param"))).replace("{host}", url())
								.getBytes(StandardCharsets.UTF_8));
				return;
			}
			for (Map.Entry<String, Page> page : pages.entrySet()) {
				String prefix = page.getKey();
				if ((method + " " + path).startsWith(prefix)) {
					page.getValue().serve(exchange, (method + " " + path).substring(prefix.length()));
					return;
				}
			}
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The answer of the code registered for every path (for an area that shares another's). */
	public Map<String, Object> answer(String request, Map<String, Object> param) {
		return dispatch("", request, param);
	}

	/**
	 * An answer registered as "N/CODE" serves CODE posted to api/N only (codes that mean other
	 * things on other paths); otherwise the one registered as "CODE".
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> dispatch(String path, String request, Object param) {
		Api api = apis.containsKey(path + "/" + request) ? apis.get(path + "/" + request) : apis.get(request);
		if (api == null) {
			System.err.println("[shop server] no answer for request " + request);
			return code(1009);
		}
		return api.answer(param instanceof Map ? (Map<String, Object>) param : new HashMap<String, Object>());
	}

	// ---- helpers for the areas ----

	public static Map<String, Object> ok(Object result) {
		Map<String, Object> reply = code(1000);
		reply.put("result", result);
		return reply;
	}

	public static Map<String, Object> code(int code) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", code);
		return reply;
	}

	/** A table of the state. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> table(String name) {
		Object table = data.get(name);
		if (table == null) {
			table = new ArrayList<Map<String, Object>>();
			data.put(name, table);
		}
		return (List<Map<String, Object>>) table;
	}

	/** The row of a table whose key has the value, or null. */
	public Map<String, Object> row(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** A text param, "" when absent. */
	public static String str(Map<String, Object> param, String key) {
		Object value = param.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public static double num(Object value) {
		String text = String.valueOf(value);
		return value == null || text.isEmpty() ? 0 : Double.parseDouble(text);
	}

	/** An amount as text with two decimals. */
	public static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** A number as the app shows it: "12" for 12.0, "12.5" otherwise. */
	public static String text(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	/**
	 * One page of rows by the last id the app holds: with action "DOWN", the rows after the row
	 * whose key equals lastId; otherwise the first rows.
	 */
	public static List<Map<String, Object>> pageAfter(List<Map<String, Object>> rows, String key, String lastId,
			String action, int size) {
		int from = 0;
		if (action.equals("DOWN")) {
			from = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (String.valueOf(rows.get(i).get(key)).equals(lastId)) {
					from = i + 1;
				}
			}
		}
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** Page p (from 1) of the rows. */
	public static List<Map<String, Object>> pageNumber(List<Map<String, Object>> rows, String p, int size) {
		int page = p.isEmpty() ? 1 : Math.max(1, (int) num(p));
		int from = Math.min(rows.size(), (page - 1) * size);
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** A list answer: 1000 with the rows, or 1001 when there are none. */
	public static Map<String, Object> list(List<Map<String, Object>> rows) {
		return rows.isEmpty() ? code(1001) : ok(rows);
	}

	/** The user whose token the param carries, or null. */
	public Map<String, Object> user(Map<String, Object> param) {
		String token = str(param, "token");
		return token.isEmpty() ? null : row("users", "token", token);
	}

	/** The rows of a table that belong to the user, in the table's order. */
	public List<Map<String, Object>> mine(String table, Map<String, Object> user) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (user.get("id").equals(row.get("user"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The row of a table whose key has the value, when it is the token's user's; else null. */
	public Map<String, Object> own(Map<String, Object> param, String table, String key, String value) {
		Map<String, Object> user = user(param);
		Map<String, Object> row = value.isEmpty() ? null : row(table, key, value);
		return user != null && row != null && row.get("user").equals(user.get("id")) ? row : null;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A plain picture: one solid colour taken from its name. */
	public static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Runs the server on its own: java shopserver.ShopServer [port]. */
	public static void main(String[] args) throws IOException {
		ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("shop server at " + server.url());
	}
}
