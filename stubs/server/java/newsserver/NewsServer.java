/*
 * Starts an HTTPS server and a plain HTTP server on the loopback address, sharing one pool of 8
 * daemon threads, unless the HTTPS port already accepts a connection. start() runs the setup on a
 * daemon thread and joins it, so a failure there is rethrown as an IllegalStateException. Each
 * exchange is parsed into a Req: the host is lowercased and stripped of its port, and the query,
 * urlencoded form fields, cookies and body are read. The Req is then routed by host to AppApi or
 * Member. The resulting Res is written with its headers and Content-Type; for a HEAD request or an
 * empty body, no response body is written. An exception while parsing or routing becomes a 500
 * JSON error. log prefixes a timestamp and, under one lock, prints the line and appends it to the
 * log file.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The news server: a stand-in, on this machine, for every host the app calls. HTTPS on
 * 127.0.0.1:443 (PKCS12 keystore from -Dnewsserver.keystore, password "newsserver") and plain HTTP
 * on 127.0.0.1:80, the same handlers on both, dispatched on the Host header and the path. Answers
 * are computed from the data store in -Dnewsserver.data. Other ports for checks:
 * -Dnewsserver.ports=8443,8080. One log line per request goes to stdout and to -Dnewsserver.log.
 */
public final class NewsServer {
	public static final String APP = "https://app.newsportal.example";
	private static boolean started;
	private static Store store;
	private static AppApi app;
	private static Member member;

	private NewsServer() {
	}

	/** Starts the server once; does nothing when 127.0.0.1:443 (the HTTPS port) already answers. */
	public static synchronized void start() {
		if (started) return;
		int[] ports = ports();
		if (answers(ports[0])) {
			started = true;
			System.out.println("newsserver: 127.0.0.1:" + ports[0] + " already answers, not starting another");
			return;
		}
		store = new Store(new File(System.getProperty("newsserver.data", "stubs/server/data")));
		app = new AppApi(store);
		member = new Member(store);
		final Throwable[] failure = new Throwable[1];
		// The servers' dispatcher threads take the daemon flag of the thread that starts them, so
		// the server never keeps a test or start JVM alive.
		Thread t = new Thread(() -> {
			try {
				startServers(ports);
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "newsserver-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) throw new IllegalStateException("newsserver: cannot start", failure[0]);
		started = true;
		log("newsserver: listening on 127.0.0.1:" + ports[0] + " (https) and :" + ports[1] + " (http), data " + store.dir);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}

	private static int[] ports() {
		String p = System.getProperty("newsserver.ports", "443,80");
		String[] s = p.split(",");
		return new int[]{Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim())};
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void startServers(int[] ports) throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
			Thread th = new Thread(r, "newsserver");
			th.setDaemon(true);
			return th;
		});
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, ports[0]), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", ex -> exchange(ex, "https"));
		https.setExecutor(pool);
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, ports[1]), 50);
		http.createContext("/", ex -> exchange(ex, "http"));
		http.setExecutor(pool);
		https.start();
		http.start();
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("newsserver.keystore");
		if (path == null) throw new IllegalStateException("-Dnewsserver.keystore is not set");
		char[] pw = "newsserver".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void exchange(HttpExchange ex, String scheme) throws IOException {
		Res res;
		Req req = null;
		try {
			req = new Req(ex, scheme);
			res = route(req);
		} catch (Exception e) {
			e.printStackTrace();
			res = Res.json(500, Res.error("server error: " + e));
		}
		for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
		ex.getResponseHeaders().set("Content-Type", res.type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(res.body);
			}
		}
		ex.close();
		log(String.format("%s %s %s://%s%s -> %d %d", ex.getRequestMethod(), req == null ? "" : req.ip, scheme,
				req == null ? "?" : req.host, ex.getRequestURI(), res.status, res.body.length));
	}

	private static Res route(Req req) throws IOException {
		switch (req.host) {
			case "app.newsportal.example":
			case "localhost":
			case "127.0.0.1":
				return app.newsApi(req);
			case "app.videonews.example":
				return app.videoApi(req);
			case "app.example":
			case "app.news.example":
				return app.website(req);
			case "img.example":
				return app.images(req);
			case "iservice.example":
				return app.iservice(req);
			case "pv.newsportal.example":
				return member.beacon(req);
			case "draw.newsportal.example":
				return member.draw(req);
			case "member.newsportal.example":
				return member.api(req);
		}
		return Res.notFound();
	}

	private static final Object LOCK = new Object();

	/** One line to stdout and to the log file (-Dnewsserver.log, default /tmp/newsserver.log). */
	public static void log(String line) {
		String l = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line;
		synchronized (LOCK) {
			System.out.println(l);
			try (FileWriter w = new FileWriter(System.getProperty("newsserver.log", "/tmp/newsserver.log"), StandardCharsets.UTF_8, true)) {
				w.write(l + "\n");
			} catch (IOException e) {
				System.out.println("newsserver: cannot write the log file: " + e);
			}
		}
	}

	/** One request: method, host (without port), path, query and form fields, cookies, body. */
	static final class Req {
		final String method;
		final String scheme;
		final String host;
		final String path;
		final String ip;
		final Map<String, String> query;
		final Map<String, String> form = new LinkedHashMap<>();
		final Map<String, String> cookies = new LinkedHashMap<>();
		final String contentType;
		final byte[] body;

		Req(HttpExchange ex, String scheme) throws IOException {
			this.method = ex.getRequestMethod();
			this.scheme = scheme;
			String h = ex.getRequestHeaders().getFirst("Host");
			if (h == null) h = "localhost";
			int c = h.lastIndexOf(':');
			if (c > 0 && h.indexOf(']') < c) h = h.substring(0, c);
			this.host = h.toLowerCase();
			this.path = ex.getRequestURI().getPath();
			this.ip = ex.getRemoteAddress().getAddress().getHostAddress();
			this.query = parseForm(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			this.contentType = ct == null ? "" : ct;
			try (InputStream in = ex.getRequestBody()) {
				this.body = in.readAllBytes();
			}
			if (contentType.startsWith("application/x-www-form-urlencoded")) {
				form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			List<String> ck = ex.getRequestHeaders().get("Cookie");
			if (ck != null) {
				for (String line : ck) {
					for (String part : line.split(";")) {
						int e = part.indexOf('=');
						if (e > 0) cookies.put(part.substring(0, e).trim(), part.substring(e + 1).trim());
					}
				}
			}
		}

		/** A query parameter, or a form field of a POST; "" when absent. */
		String param(String name) {
			String v = query.get(name);
			if (v == null) v = form.get(name);
			return v == null ? "" : v;
		}

		static Map<String, String> parseForm(String raw) {
			Map<String, String> m = new LinkedHashMap<>();
			if (raw == null || raw.isEmpty()) return m;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) continue;
				int e = pair.indexOf('=');
				String k = e < 0 ? pair : pair.substring(0, e);
				String v = e < 0 ? "" : pair.substring(e + 1);
				m.put(decode(k), decode(v));
			}
			return m;
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				return s;
			}
		}
	}

	/** One reply. */
	static final class Res {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Res json(Object v) {
			return json(200, v);
		}

		static Res json(int status, Object v) {
			return new Res(status, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
		}

		static Res html(int status, String html) {
			return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		static Map<String, Object> error(String message) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("error", message);
			return m;
		}

		static Res notFound() {
			return json(404, error("not found"));
		}

		static Res badRequest(String message) {
			return json(400, error(message));
		}

		Res header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}
}
