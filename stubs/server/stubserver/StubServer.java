// Stand-in for the app's web API (homework.example, login.example, apps.example, qr.example),
// which can't be had here: a small HTTP server on 127.0.0.1 that answers the paths the app calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Starts and stops the stand-in web API. {@link #start()} binds 127.0.0.1 on the port of the
 * system property "stubserver.port" (default 80) and reads the catalogue from the folder of
 * "stubserver.data" (default stubs/server/data). All other state lives in memory.
 */
public class StubServer {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private static StubServer instance;

	private final HttpServer http;
	private final Api api;
	private final int port;

	private StubServer(int port, File data) throws IOException {
		this.port = port;
		this.api = new Api(new Catalogue(data));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts the server once; later calls return the running instance. */
	public static synchronized StubServer start() {
		if (instance == null) {
			int port = Integer.getInteger("stubserver.port", 80);
			File data = new File(System.getProperty("stubserver.data", "stubs/server/data"));
			try {
				instance = new StubServer(port, data);
			} catch (IOException e) {
				throw new IllegalStateException("stand-in web API could not start on port " + port, e);
			}
		}
		return instance;
	}

	/** Stops the running server, if any; its in-memory state is dropped. */
	public static synchronized void stop() {
		if (instance != null) {
			instance.http.stop(0);
			instance = null;
		}
	}

	public int getPort() {
		return port;
	}

	/** The last SMS code sent to the phone number (what that phone would receive), or null. */
	public String sentSms(String phone) {
		return api.sentSms(phone);
	}

	/** The code shown on the last captcha picture, or null. */
	public String lastCaptcha() {
		return api.lastCaptcha();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start();
		System.out.println("stand-in web API on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Request req = Request.read(ex);
			Reply reply = api.answer(req);
			byte[] body = reply.body;
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
		} catch (RuntimeException e) {
			byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} finally {
			ex.close();
		}
	}

	/** One request: method, path, and the parameters of the query string and the form body. */
	static class Request {
		String method;
		String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		String get(String name) {
			return params.get(name);
		}

		static Request read(HttpExchange ex) throws IOException {
			Request r = new Request();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
			return r;
		}

		private static void parseForm(String raw, Map<String, String> into) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** One answer: status, content type and bytes. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(JsonElement e) {
			return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
		}

		static Reply text(String s) {
			return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		/** The API's usual envelope: Success, message and data. */
		static Reply ok(JsonElement data) {
			JsonObject o = new JsonObject();
			o.addProperty("Success", true);
			o.addProperty("message", "");
			o.add("data", data);
			return json(o);
		}

		static Reply fail(String message) {
			JsonObject o = new JsonObject();
			o.addProperty("Success", false);
			o.addProperty("message", message);
			o.add("data", null);
			return json(o);
		}

		static Reply notFound() {
			return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}
}
