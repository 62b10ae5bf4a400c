/*
 * Stand-in for the app's backend (the *.example HTTP interfaces), not the real service.
 * One small HTTP server on 127.0.0.1 (port 80, or -Dtmip.backend.port), started in-process
 * by the tests and by stubs/start. stubs/hosts maps every *.example host to this machine
 * (-Djdk.net.hosts.file). Requests are dispatched on path and "type"/"jsontype"/"cz"
 * (case-insensitive), so one interface under two host names shares one state.
 * Each area of the app registers its interfaces in its own *Api class.
 */
package com.evnedor.stub;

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
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class Backend {

	/** One request as the handlers see it. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final byte[] body;
		public final String contentType;

		Request(String method, String path, String query, byte[] body, String contentType) {
			this.method = method;
			this.path = path;
			this.body = body;
			this.contentType = contentType == null ? "" : contentType;
			parse(query);
			if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				if (k.length() > 0) {
					String d;
				try {
					d = URLDecoder.decode(v, StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					d = v;
				}
				params.put(k.toLowerCase(Locale.ROOT), d);
				}
			}
		}

		/** A query or form parameter by case-insensitive name, "" when absent. */
		public String param(String name) {
			String v = params.get(name.toLowerCase(Locale.ROOT));
			return v == null ? "" : v;
		}
	}

	/** Answers one interface: the text returned is the whole response body. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	private static Backend instance;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private HttpServer server;

	public static synchronized Backend start() {
		if (instance == null) {
			instance = new Backend();
			try {
				AppApi.register(instance);
				HomeApi.register(instance);
				ChannelApi.register(instance);
				NewsApi.register(instance);
				VideoApi.register(instance);
				UserApi.register(instance);
				SettingApi.register(instance);
				UploadApi.register(instance);
				instance.listen(Integer.getInteger("tmip.backend.port", 80));
			} catch (Exception e) {
				instance = null;
				throw new RuntimeException("backend stand-in cannot start", e);
			}
		}
		return instance;
	}

	/** Registers a handler for a path (e.g. "/Interface/Getinfo.ashx") and a type value ("" for none). */
	public void route(String path, String type, Handler handler) {
		routes.put(key(path, type), handler);
	}

	private static String key(String path, String type) {
		return path.replaceAll("/+", "/").toLowerCase(Locale.ROOT) + "|" + type.toLowerCase(Locale.ROOT);
	}

	private void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::serve);
		server.start();
	}

	private void serve(HttpExchange ex) throws IOException {
		Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
				readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"));
		String type = r.param("type");
		if (type.isEmpty()) {
			type = r.param("jsontype");
		}
		if (type.isEmpty()) {
			type = r.param("cz");
		}
		Handler h = routes.get(key(r.path, type));
		if (h == null) {
			h = routes.get(key(r.path, ""));
		}
		byte[] out;
		int status = 200;
		String ctype = "text/plain; charset=utf-8";
		try {
			Object result = h == null ? null : h.handle(r);
			if (result == null) {
				status = 404;
				out = new byte[0];
			} else if (result instanceof byte[]) {
				out = (byte[]) result;
				ctype = "application/octet-stream";
			} else {
				String s = result.toString();
				if (s.startsWith("<")) {
					ctype = "text/html; charset=utf-8";
				}
				out = s.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", ctype);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** The folder of the stand-in's data files (stubs/backend/data). */
	public static File dataDir() {
		return new File(System.getProperty("tmip.stubs.dir", "stubs"), "backend/data");
	}

	/** A JSON array data file from stubs/backend/data, read afresh. */
	public static JSONArray data(String name) {
		try {
			return new JSONArray(new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("data file " + name, e);
		}
	}
}
