/*
 * Starts the local replacements of the web services behind the subscribe screens (iTunes search
 * and charts, FeedWrangler networks, recommendations, and the catalogue's feeds) on one HTTP
 * server at 127.0.0.1, and gives the system properties that point the app at it.
 * Run: java -cp <classes and gson> com.welrifen.stubserver.StubServers stubs/catalogue.json [port]
 */
package com.welrifen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServers {

	/** Starts the servers and sets the system properties that point the app at them; returns the base address. */
	public static String start(String cataloguePath, int port) throws IOException {
		Catalogue catalogue = Catalogue.load(cataloguePath);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		catalogue.base = "http://127.0.0.1:" + server.getAddress().getPort();
		new ITunesServer(catalogue).register(server);
		new FeedWranglerServer(catalogue).register(server);
		new RecommendationServer(catalogue).register(server);
		new FeedServer(catalogue).register(server);
		server.start();
		for (Map.Entry<String, String> e : settings(catalogue.base).entrySet())
			System.setProperty(e.getKey(), e.getValue());
		return catalogue.base;
	}

	public static Map<String, String> settings(String base) {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("welrifen.itunes.host", base);
		settings.put("welrifen.feedwrangler.host", base);
		settings.put("welrifen.recommendations.url", base + "/AppWeb/recommendations.jsp");
		return settings;
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return values;
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		String base = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8099);
		System.out.println("Stub servers at " + base + "; point the app at them with:");
		for (Map.Entry<String, String> e : settings(base).entrySet())
			System.out.println("  -D" + e.getKey() + "=" + e.getValue());
	}
}
