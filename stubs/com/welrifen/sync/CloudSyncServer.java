/*
 * Stand-in for the maker's cloud-sync web service (FeedSynchronizer.SYNC_URL_START + "sync.jsp?action=..."),
 * which can't be had. A small local HTTP server (JDK com.sun.net.httpserver) that keeps, per cloud key, the
 * feed configuration its devices sync up, and answers a sync down with the feeds changed since the given
 * date, in the app's own JSON (FeedConfiguration(s), Feed, Episode through GsonHelper). Every reply carries
 * the welrifen-sync header that FeedSyncHeaderValidation checks; an unknown key is refused.
 * Start:  java -cp target/classes:$(cat target/cp.txt) com.welrifen.sync.CloudSyncServer [port]
 * Point the app at it with the setting (system property) -Dwelrifen.sync.url=http://127.0.0.1:<port>/SyncWeb/
 * (start() sets it in its own process).
 */
package com.welrifen.sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class CloudSyncServer implements HttpHandler {

	private final Map<String, FeedConfiguration> configurations = new HashMap<String, FeedConfiguration>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		CloudSyncServer syncServer = new CloudSyncServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Cloud sync server at " + syncServer.getUrlStart() + "; point the app at it with -Dwelrifen.sync.url=" + syncServer.getUrlStart());
	}

	public CloudSyncServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/SyncWeb/sync.jsp", this);
		server.start();
		System.setProperty("welrifen.sync.url", getUrlStart());
		return this;
	}

	public String getUrlStart() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/SyncWeb/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parse(IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
		String action = query.get("action");
		String uid = form.get("uid");
		int status = 200;
		String body = "";
		try {
			synchronized (configurations) {
				if ("syncUpBatch".equals(action)) {
					status = syncUp(uid, FeedConfigurations.createInstance(form.get("feeds")));
				} else if ("syncDown".equals(action) && configurations.containsKey(uid)) {
					body = syncDown(configurations.get(uid), FeedConfiguration.parseDate(query.get("startDate")));
				} else {
					status = 404;
				}
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString();
		}
		exchange.getResponseHeaders().add(FeedSyncHeaderValidation.SYNC_HEADER_NAME, FeedSyncHeaderValidation.SYNC_HEADER_VALUE);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Applies a batch of changes in order; a key exists once a change asks to create it.
	 */
	int syncUp(String uid, FeedConfigurations changes) {
		for (FeedConfiguration change : changes) {
			if (change.isCreateKey() && !configurations.containsKey(uid)) {
				configurations.put(uid, new FeedConfiguration());
			}
			FeedConfiguration stored = configurations.get(uid);
			if (stored == null) {
				return 403;
			}
			stored.update(change);
			stored.ensureValid();
			if (stored.getGlobalFeedOptionsSerializer() != null) {
				stored.prune();
			}
		}
		return 200;
	}

	/**
	 * A copy of the key's configuration holding only the feeds changed after startDate.
	 */
	String syncDown(FeedConfiguration stored, Date startDate) {
		FeedConfiguration changes = new FeedConfiguration(stored.toJson());
		changes.removeFeedsBefore(startDate);
		changes.setServerDateTime(new Date());
		return changes.toJson();
	}

	private static Map<String, String> parse(String encoded) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return values;
	}
}
