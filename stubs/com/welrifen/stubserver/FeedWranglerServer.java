/*
 * Stands in for the FeedWrangler podcast API (v2 podcasts/providers and podcasts/provider/{id})
 * over the catalogue: the networks are the catalogue's "network" values, numbered from 1 in
 * catalogue order.
 */
package com.welrifen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;

/**
 * Serves providers from the catalogue's network values: a provider's number is its one-based
 * position in networks(), so reordering the catalogue renumbers them; a missing, non-numeric or
 * out-of-range number gives a 404, and every image_url is empty.
 */
public class FeedWranglerServer {
	private final Catalogue catalogue;

	public FeedWranglerServer(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void register(HttpServer server) {
		server.createContext("/api/v2/podcasts/providers", this::providers);
		server.createContext("/api/v2/podcasts/provider/", this::provider);
	}

	private void providers(HttpExchange exchange) throws IOException {
		List<String> networks = catalogue.networks();
		JsonArray podcasts = new JsonArray();
		for (int i = 0; i < networks.size(); i++) {
			JsonObject network = new JsonObject();
			network.addProperty("title", networks.get(i));
			network.addProperty("podcasts_url", catalogue.base + "/api/v2/podcasts/provider/" + (i + 1));
			network.addProperty("image_url", "");
			podcasts.add(network);
		}
		reply(exchange, podcasts);
	}

	private void provider(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		List<String> networks = catalogue.networks();
		int index;
		try {
			index = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) - 1;
		} catch (NumberFormatException e) {
			index = -1;
		}
		if (index < 0 || index >= networks.size()) {
			StubServers.send(exchange, 404, "application/json", "{\"result\":\"error\",\"error\":\"no such provider\"}");
			return;
		}
		JsonArray podcasts = new JsonArray();
		for (Catalogue.Podcast p : catalogue.podcasts) {
			if (!p.network.equals(networks.get(index)))
				continue;
			JsonObject podcast = new JsonObject();
			podcast.addProperty("title", p.title);
			podcast.addProperty("feed_url", catalogue.feedUrl(p));
			podcast.addProperty("image_url", "");
			podcasts.add(podcast);
		}
		reply(exchange, podcasts);
	}

	private static void reply(HttpExchange exchange, JsonArray podcasts) throws IOException {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		reply.add("podcasts", podcasts);
		StubServers.send(exchange, 200, "application/json", reply.toString());
	}
}
