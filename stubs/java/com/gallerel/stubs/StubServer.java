package com.gallerel.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's server, answering ../shared/api.md on this machine. Users, products,
 * packages, contact details, payment methods and the starting transactions come from
 * stubs/data.json, where "{base}" stands for this server's own address; what the app posts is
 * kept in memory only.
 */
public class StubServer {

	private static final Gson gson = new Gson();

	/** The last JSON body posted to each path. */
	public final Map<String, Map<String, Object>> posted = new ConcurrentHashMap<>();
	/** Replies to a path wait until its latch is released, so tests can choose which reply comes last. */
	public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Object> data;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> transactions = new HashMap<>();
	private final Set<String> resellers = new HashSet<>();
	private final Map<String, String> pushTokens = new HashMap<>();

	@SuppressWarnings("unchecked")
	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String text = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
		data = gson.fromJson(text.replace("{base}", "http://127.0.0.1:" + port), new TypeToken<Map<String, Object>>(){}.getType());
		Map<String, Object> starting = map(data.get("transactions"));
		for (Map<String, Object> user : list("users")) {
			Object rows = starting.getOrDefault(user.get("email"), new ArrayList<>());
			transactions.put(user.get("email").toString(), new ArrayList<>((List<Map<String, Object>>) rows));
		}
		server.createContext("/", ex -> {
			try {
				held.getOrDefault(ex.getRequestURI().getPath(), new CountDownLatch(0)).await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			handle(ex);
		});
		server.setExecutor(executor);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new StubServer(port).start();
		System.out.println("Stub server on http://127.0.0.1:" + port);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) data.get(key);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String route = ex.getRequestMethod() + " " + path;
		Map<String, String> query = new HashMap<>();
		if (ex.getRequestURI().getRawQuery() != null) {
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		Map<String, Object> body = new HashMap<>();
		if (ex.getRequestMethod().equals("POST")) {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, Object> parsed = gson.fromJson(text, new TypeToken<Map<String, Object>>(){}.getType());
			body = parsed == null ? body : parsed;
			posted.put(path, body);
		}
		if (path.startsWith("/images/")) {
			byte[] png = Files.readAllBytes(Paths.get("stubs/images/placeholder.png"));
			send(ex, 200, "image/png", png);
			return;
		}
		if (route.equals("POST /login")) {
			for (Map<String, Object> user : list("users")) {
				if (user.get("email").equals(body.get("email")) && user.get("password").equals(body.get("password"))) {
					String token = UUID.randomUUID().toString();
					sessions.put(token, user.get("email").toString());
					reply(ex, 200, Map.of("token", token));
					return;
				}
			}
			reply(ex, 401, Map.of("message", "Wrong email or password."));
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String user = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
		if (user == null) {
			reply(ex, 401, Map.of("message", "Please sign in again."));
			return;
		}
		List<Map<String, Object>> history = transactions.get(user);
		Map<String, Object> products = map(data.get("products"));
		if (route.equals("GET /packages") || route.equals("GET /payment_methods") || route.equals("GET /contact")) {
			reply(ex, 200, data.get(path.substring(1)));
		}
		else if (route.equals("GET /products/custom_fields")) {
			Object product = products.get(query.get("product_id"));
			reply(ex, product == null ? 404 : 200, product == null ? Map.of("message", "No such product.") : map(product).get("fields"));
		}
		else if (route.startsWith("GET /products/") && products.containsKey(path.substring(10))) {
			Map<String, Object> product = new HashMap<>(map(products.get(path.substring(10))));
			product.remove("fields");
			reply(ex, 200, product);
		}
		else if (route.equals("GET /transactions")) {
			int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
			reply(ex, 200, history.subList(0, Math.min(page * 10, history.size())));
		}
		else if (route.equals("POST /orders")) {
			for (Map<String, Object> pkg : list("packages")) {
				if (pkg.get("package_id").equals(body.get("package_id")) && pkg.get("product_id").equals(body.get("product_id"))) {
					record(history, "Order: " + pkg.get("package_name") + " - " + pkg.get("product_name"), "-" + pkg.get("price"));
					reply(ex, 200, Map.of("message", "Your order is placed. Pay by " + body.get("payment_method") + "."));
					return;
				}
			}
			reply(ex, 404, Map.of("message", "No such package."));
		}
		else if (route.equals("POST /add_balance")) {
			String amount = String.valueOf(body.get("amount"));
			if (!amount.matches("[1-9][0-9]*")) {
				reply(ex, 400, Map.of("message", "Enter a whole amount above zero."));
				return;
			}
			record(history, "Balance added by " + body.get("payment_method"), amount);
			reply(ex, 200, Map.of("message", amount + " will be added to your balance."));
		}
		else if (route.equals("POST /reseller")) {
			resellers.add(user);
			reply(ex, 200, Map.of("message", "Welcome to the reseller program.", "isReseller", true));
		}
		else if (route.equals("POST /fcm_token") && body.get("token") != null) {
			pushTokens.put(user, body.get("token").toString());
			reply(ex, 200, Map.of("message", "Token saved."));
		}
		else {
			reply(ex, 404, Map.of("message", "Not found."));
		}
	}

	private void record(List<Map<String, Object>> history, String message, String amount) {
		Map<String, Object> row = new HashMap<>();
		row.put("message", message);
		row.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		row.put("amount", amount);
		history.add(0, row);
	}

	private void reply(HttpExchange ex, int status, Object json) throws IOException {
		send(ex, status, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
