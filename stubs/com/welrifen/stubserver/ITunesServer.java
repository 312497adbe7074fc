/*
 * Stands in for the iTunes directory (the top-podcasts chart JSON, overall and by genre, the
 * Search API and the lookup by id) over the catalogue: answers in the formats ITunes parses.
 */
package com.welrifen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds chart, search and lookup replies from the catalogue; search and lookup results run each
 * id through Long.parseLong, so ids must be numeric. A chart path must match CHART whole,
 * explicit=true included, or gets a 404; catalogue order is the rank, and the genre digits are
 * compared with each podcast's genre string. Search needs every lowercased word of the term as a
 * substring, and an empty term matches nothing.
 */
public class ITunesServer {
	private static final Pattern CHART = Pattern.compile("/us/rss/toppodcasts/limit=(\\d+)(?:/genre=(\\d+))?/explicit=true/json");
	private final Catalogue catalogue;

	public ITunesServer(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void register(HttpServer server) {
		server.createContext("/us/rss/toppodcasts/", this::chart);
		server.createContext("/search", this::search);
		server.createContext("/lookup", this::lookup);
	}

	private static JsonObject label(String value) {
		JsonObject label = new JsonObject();
		label.addProperty("label", value);
		return label;
	}

	private String pageUrl(Catalogue.Podcast p) {
		return catalogue.base + "/us/podcast/" + p.title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") + "/id" + p.id + "?mt=2";
	}

	/** The top list: catalogue order is the rank; a genre keeps only that genre's podcasts. */
	private void chart(HttpExchange exchange) throws IOException {
		Matcher m = CHART.matcher(exchange.getRequestURI().getPath());
		if (!m.matches()) {
			StubServers.send(exchange, 404, "text/plain", "unknown chart");
			return;
		}
		int limit = Integer.parseInt(m.group(1));
		JsonArray entries = new JsonArray();
		for (Catalogue.Podcast p : catalogue.podcasts) {
			if ((m.group(2) != null && !m.group(2).equals(p.genre)) || entries.size() >= limit)
				continue;
			JsonObject entry = new JsonObject();
			entry.add("im:name", label(p.title));
			entry.add("im:artist", label(p.artist));
			entry.add("summary", label(p.description));
			entry.add("title", label(p.title + " - " + p.artist));
			JsonObject id = label(pageUrl(p));
			JsonObject attributes = new JsonObject();
			attributes.addProperty("im:id", p.id);
			id.add("attributes", attributes);
			entry.add("id", id);
			entries.add(entry);
		}
		JsonObject feed = new JsonObject();
		feed.add("entry", entries);
		JsonObject reply = new JsonObject();
		reply.add("feed", feed);
		StubServers.send(exchange, 200, "application/json", reply.toString());
	}

	private JsonObject result(Catalogue.Podcast p) {
		JsonObject result = new JsonObject();
		result.addProperty("wrapperType", "track");
		result.addProperty("kind", "podcast");
		result.addProperty("collectionId", Long.parseLong(p.id));
		result.addProperty("collectionName", p.title);
		result.addProperty("artistName", p.artist);
		result.addProperty("feedUrl", catalogue.feedUrl(p));
		result.addProperty("collectionViewUrl", pageUrl(p));
		result.addProperty("primaryGenreName", p.genre);
		return result;
	}

	private void reply(HttpExchange exchange, JsonArray results) throws IOException {
		JsonObject reply = new JsonObject();
		reply.addProperty("resultCount", results.size());
		reply.add("results", results);
		StubServers.send(exchange, 200, "text/javascript", reply.toString());
	}

	/** Every word of the term must occur in the title, artist or description. */
	private void search(HttpExchange exchange) throws IOException {
		String term = StubServers.query(exchange).getOrDefault("term", "").toLowerCase(Locale.US).trim();
		JsonArray results = new JsonArray();
		for (Catalogue.Podcast p : catalogue.podcasts) {
			String text = (p.title + " " + p.artist + " " + p.description).toLowerCase(Locale.US);
			boolean all = !term.isEmpty();
			for (String word : term.split("\\s+"))
				all &= text.contains(word);
			if (all)
				results.add(result(p));
		}
		reply(exchange, results);
	}

	private void lookup(HttpExchange exchange) throws IOException {
		Map<String, String> query = StubServers.query(exchange);
		JsonArray results = new JsonArray();
		for (Catalogue.Podcast p : catalogue.podcasts)
			if (p.id.equals(query.get("id")))
				results.add(result(p));
		reply(exchange, results);
	}
}
