/*
 * Stands in for the podcasts' own feed hosts: serves each catalogue podcast as an RSS 2.0 feed at
 * /feeds/{id}.xml, one item per listed episode, and the whole catalogue as an OPML subscription
 * list at /feeds/catalogue.opml.
 */
package com.welrifen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * Answers every /feeds/ request from the shared catalogue: the catalogue.opml path lists all
 * podcasts, any other path is matched against each podcast's feed url and gets RSS with fixed
 * January dates and a fixed enclosure length of 1000, or a 404.
 */
public class FeedServer {
	private final Catalogue catalogue;

	public FeedServer(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void register(HttpServer server) {
		server.createContext("/feeds/", this::feed);
	}

	private void feed(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().equals("/feeds/catalogue.opml")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1.0\"><head><title>Catalogue</title></head><body>\n");
			for (Catalogue.Podcast p : catalogue.podcasts)
				sb.append("<outline text=\"").append(StubServers.xml(p.title)).append("\" description=\"").append(StubServers.xml(p.description))
						.append("\" type=\"rss\" xmlUrl=\"").append(catalogue.feedUrl(p)).append("\"/>\n");
			StubServers.send(exchange, 200, "text/x-opml", sb.append("</body></opml>\n").toString());
			return;
		}
		Catalogue.Podcast p = catalogue.byFeedUrl(catalogue.base + exchange.getRequestURI().getPath());
		if (p == null) {
			StubServers.send(exchange, 404, "text/plain", "no such feed");
			return;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
		sb.append("<title>").append(StubServers.xml(p.title)).append("</title><link>").append(catalogue.feedUrl(p))
				.append("</link><description>").append(StubServers.xml(p.description)).append("</description>\n");
		for (int i = 0; i < p.episodes.size(); i++) {
			String media = catalogue.base + "/media/" + p.id + "-" + (i + 1) + ".mp3";
			sb.append("<item><title>").append(StubServers.xml(p.episodes.get(i))).append("</title><guid>").append(media)
					.append("</guid><pubDate>").append(String.format("%02d Jan 2024 08:00:00 GMT", i + 1))
					.append("</pubDate><enclosure url=\"").append(media).append("\" length=\"1000\" type=\"audio/mpeg\"/></item>\n");
		}
		StubServers.send(exchange, 200, "application/rss+xml", sb.append("</channel></rss>\n").toString());
	}
}
