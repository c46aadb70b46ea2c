// A small working replacement of the app's server for tests and the start, not the real server.
package com.syvovik.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The in-process server replacement: a JDK HttpServer and, for the app's API (syvovik.server), an HttpsServer, both on
 * 127.0.0.1 (free ports), state in {@link Store}. The HTTPS certificate ({@code server.p12}, self-signed for 127.0.0.1)
 * is made the JVM's trust store, as a device trusts the real server's certificate.
 * <p>
 * Routes:
 * <ul>
 * <li>POST {@code /mobileapi/<action>} and {@code /omittedmobilewlp/<action>}: form field {@code info} = lowercase hex of
 * AES/ECB/PKCS5Padding over the request JSON ({@link Aes}); dispatched to the {@link Action} registered under that name;
 * HTTP 200 with a plain JSON reply {@code {code, errorCode, ...}}; unknown action: 404.</li>
 * <li>pages registered with {@link #page} (GET or POST, plain query/form parameters, JSON reply): the update file.</li>
 * <li>GET {@code /files/<name>}: the data file {@code files/<name>} (ad images, ad pages);
 * GET {@code /downloads/app.apk}: the data file {@code app.apk}.</li>
 * </ul>
 * Endpoint groups are {@link ActionGroup}s listed in {@link #groups()}.
 */
public final class FreightServer {

	/** The endpoint groups. A new group is one more entry here. */
	private static List<ActionGroup> groups() {
		return Arrays.asList(
				new LaunchActions(),
				new LoginActions(),
				new UserActions(),
				new DriverActions(),
				new PayActions(),
				new MyActions(),
				new OwnerActions(),
				new ToolActions());
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String[] PREFIXES = { "/mobileapi/", "/omittedmobilewlp/" };

	private static FreightServer instance;

	private final Store store = new Store();
	private final Map<String, Action> actions = new ConcurrentHashMap<>();
	private final Map<String, Page> pages = new ConcurrentHashMap<>();
	private HttpServer http;
	private HttpsServer https;
	private String baseUrl;

	private FreightServer() {
	}

	/**
	 * Starts the server once per class loader and returns it; later calls return the same instance. Binds 127.0.0.1 on a
	 * free port, then sets the system properties syvovik.server / syvovik.update / syvovik.download / syvovik.juhe that
	 * ConfigUtil reads, so call it before any app class is used.
	 */
	public static synchronized FreightServer start() {
		if (instance == null) {
			FreightServer server = new FreightServer();
			server.listen();
			instance = server;
		}
		return instance;
	}

	private void listen() {
		try {
			System.setProperty("sun.net.httpserver.nodelay", "true"); // else each TLS reply waits for a delayed ACK
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("server replacement cannot bind 127.0.0.1", e);
		}
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		for (ActionGroup group : groups()) {
			group.register(this);
		}
		AtomicInteger n = new AtomicInteger();
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "freight-server-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		https.setExecutor(executor);
		https.createContext("/", this::handle);
		// HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it: start it from a daemon
		// thread so the server never keeps a JVM alive.
		Thread starter = new Thread(() -> {
			http.start();
			https.start();
		}, "freight-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.setProperty("syvovik.server", "127.0.0.1:" + https.getAddress().getPort());
		System.setProperty("syvovik.update", baseUrl + "/mobileapi/update_app2.html");
		System.setProperty("syvovik.download", baseUrl + "/downloads/app.apk");
		System.setProperty("syvovik.juhe", baseUrl + "/wz/query");
	}

	/** The key and certificate of server.p12 for the HTTPS server; the same file becomes the JVM's trust store. */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		byte[] p12 = DataFiles.bytes("server.p12");
		char[] password = "freight".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new ByteArrayInputStream(p12), password);
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		Path trust = Files.createTempFile("freight-server", ".p12");
		trust.toFile().deleteOnExit();
		Files.write(trust, p12);
		System.setProperty("javax.net.ssl.trustStore", trust.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "freight");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return tls;
	}

	/** "http://127.0.0.1:<port>". */
	public String baseUrl() {
		return baseUrl;
	}

	/** The shared state every endpoint group works on. */
	public Store store() {
		return store;
	}

	/** Registers an action (the last path segment after /mobileapi/ or /omittedmobilewlp/). */
	public void action(String name, Action action) {
		if (actions.putIfAbsent(name, action) != null) {
			throw new IllegalStateException("action registered twice: " + name);
		}
	}

	/** Registers a plain page at an exact path (no AES; query and form parameters), e.g. the update file. */
	public void page(String path, Page page) {
		if (pages.putIfAbsent(path, page) != null) {
			throw new IllegalStateException("page registered twice: " + path);
		}
	}

	/** An absolute URL for a data file name under files/ (served at /files/<name>); full URLs and "" pass unchanged. */
	public String fileUrl(String name) {
		if (name == null || name.isEmpty() || name.contains("://")) {
			return name == null ? "" : name;
		}
		return baseUrl + "/files/" + name;
	}

	/** Runs an action as the HTTP route does, minus HTTP and AES. */
	JsonObject call(String name, JsonObject req) {
		Action action = actions.get(name);
		if (action == null) {
			return null;
		}
		try {
			JsonObject reply = action.handle(req);
			if (reply == null) {
				throw new IllegalStateException("action " + name + " returned no reply");
			}
			return reply;
		} catch (Reject reject) {
			return reject.reply;
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Page page = pages.get(path);
			if (page != null) {
				sendJson(ex, 200, page.handle(params(ex)));
			} else if (path.startsWith("/files/")) {
				sendFile(ex, "files/" + path.substring("/files/".length()));
			} else if (path.equals("/downloads/app.apk")) {
				sendFile(ex, "app.apk");
			} else {
				String name = actionName(path);
				if (name == null || !actions.containsKey(name)) {
					sendJson(ex, 404, Json.reply("404", "没有这个接口：" + path));
					return;
				}
				JsonObject req;
				try {
					req = decode(params(ex).get("info"));
				} catch (RuntimeException e) {
					sendJson(ex, 400, Json.reply("400", "请求无法解析"));
					return;
				}
				sendJson(ex, 200, call(name, req));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			sendJson(ex, 500, Json.reply("500", "服务器错误"));
		} finally {
			ex.close();
		}
	}

	private static String actionName(String path) {
		for (String prefix : PREFIXES) {
			if (path.startsWith(prefix)) {
				String name = path.substring(prefix.length());
				return name.isEmpty() || name.contains("/") ? null : name;
			}
		}
		return null;
	}

	private static JsonObject decode(String info) {
		if (info == null || info.isEmpty()) {
			throw new IllegalArgumentException("no info field");
		}
		JsonElement json = JsonParser.parseString(Aes.decrypt(info));
		if (!json.isJsonObject()) {
			throw new IllegalArgumentException("info is not a JSON object");
		}
		return json.getAsJsonObject();
	}

	/** Query parameters and urlencoded form fields together. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		return params;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void sendJson(HttpExchange ex, int status, JsonObject reply) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void sendFile(HttpExchange ex, String name) throws IOException {
		byte[] body = name.contains("..") ? null : DataFiles.bytes(name);
		if (body == null) {
			sendJson(ex, 404, Json.reply("404", "没有这个文件：" + name));
			return;
		}
		send(ex, 200, contentType(name), body);
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith(".html")) {
			return "text/html;charset=UTF-8";
		} else if (lower.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (lower.endsWith(".json")) {
			return "application/json;charset=UTF-8";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- only tests call these

	/** Test only: signs a user in through the same code + login logic the app uses, without the UI. */
	public Session signIn(String phone) {
		JsonObject codeReq = new JsonObject();
		codeReq.addProperty("valiCode", "");
		codeReq.addProperty("loginName", phone);
		codeReq.addProperty("osCode", "");
		codeReq.addProperty("type", "0");
		codeReq.addProperty("imei", "");
		JsonObject reply = call("getvalidationcode", codeReq);
		if (!"0".equals(Json.str(reply, "code"))) {
			throw new IllegalStateException("getvalidationcode failed: " + reply);
		}
		JsonObject loginReq = new JsonObject();
		loginReq.addProperty("valiCode", store.lastCode(phone));
		loginReq.addProperty("loginName", phone);
		loginReq.addProperty("osCode", "1");
		loginReq.addProperty("type", "");
		loginReq.addProperty("imei", "");
		reply = call("login", loginReq);
		if (!"0".equals(Json.str(reply, "code"))) {
			throw new IllegalStateException("login failed: " + reply);
		}
		return new Session(Json.str(reply, "userId"), Json.str(reply, "token"), phone, Json.str(reply, "roleId"),
				reply.get("refreshLocationInterval").getAsLong());
	}

	/** Test only: the last validation code issued to a phone (any purpose), or null. */
	public String lastCode(String phone) {
		return store.lastCode(phone);
	}

	/** Test only: makes every code issued to a phone expired. */
	public void expireCodes(String phone) {
		store.expireCodes(phone);
	}

	/** Test only: the operator's ads for a position ("1" goods-list banner, "2" splash); adSrc/adHref may be file names. */
	public void setAds(String position, List<Store.Ad> ads) {
		store.setAds(position, ads);
	}

	/** Test only: no ads for a position. */
	public void clearAds(String position) {
		store.clearAds(position);
	}

	/** Test only: how many clicks bigdataclickad counted for an ad. */
	public int adClicks(String adId) {
		return store.adClicks(adId);
	}

	/** Test only: the version the update file announces (the app compares it with its versionName, "1.0"). */
	public void setUpdateVersion(String version) {
		store.setUpdateVersion(version);
	}

	/**
	 * Test only: the web portal approved a user's certification (vehicle statusCode, company coStatusCode, personal
	 * peStatusCode all "2", verified "1").
	 */
	public void certify(String userId) {
		synchronized (store) {
			Store.User user = store.userById(userId);
			user.statusCode = "2";
			user.coStatusCode = "2";
			user.peStatusCode = "2";
			user.verified = "1";
		}
	}

	/** Test only: a driver's name and truck as entered on the web portal (type: MyUtil.initTruckType key; metres). */
	public void truck(String userId, String name, String driverType, String driverLen) {
		synchronized (store) {
			Store.User user = store.userById(userId);
			user.name = name;
			user.driverType = driverType;
			user.driverLen = driverLen;
		}
	}

	/** Test only: money reaches a user's wallet from outside the app. */
	public void addMoney(String userId, long fen) {
		synchronized (store) {
			store.userById(userId).balanceFen += fen;
		}
	}

	/** Test only: a user's bank card is unbound outside the app. */
	public void removeCard(String userId) {
		synchronized (store) {
			store.part(MyActions.Cards.class, MyActions.Cards::new).byUser.remove(userId);
		}
	}

	/** Test only: a cargo owner publishes goods (the same store submitgoodsnews fills); returns the goodsId. */
	public String publishGoods(String ownerUserId, JsonObject fields) {
		synchronized (store) {
			Store.Goods goods = new Store.Goods(store.nextId(), ownerUserId, store.now(), fields);
			store.goods.add(goods);
			return goods.goodsId;
		}
	}

	/** Test only: the web portal shows a sign-in QR code; returns its text, with a qrCodeToken loginbyqrcode accepts once. */
	public String issueWebLoginCode() {
		return ToolActions.tools(store).issueWebLogin();
	}

	/** Test only: the shipper moves an order on (dealStatus / orderStatus as the app reads them). */
	public void advanceOrder(String orderId, String dealStatus, String orderStatus) {
		synchronized (store) {
			for (Store.Order order : store.orders) {
				if (order.orderId.equals(orderId)) {
					order.dealStatus = dealStatus;
					order.orderStatus = orderStatus;
				}
			}
		}
	}
}
