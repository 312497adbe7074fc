/*
 * Stands in for the recommendation server: takes the subscribed feeds the app posts as OPML
 * (form field "opml") and answers OPML with the catalogue podcasts that share a genre or a
 * network with them, best matches first, leaving out what is already subscribed.
 */
package com.welrifen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RecommendationServer {
	private final Catalogue catalogue;

	public RecommendationServer(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	public void register(HttpServer server) {
		server.createContext("/AppWeb/recommendations.jsp", this::recommend);
	}

	/** The feed urls of the posted OPML; the app url-encodes the document before it goes into the form. */
	static List<String> subscribedUrls(String form) throws Exception {
		String opml = "";
		for (String pair : form.split("&"))
			if (pair.startsWith("opml="))
				opml = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
		if (!opml.trim().startsWith("<"))
			opml = URLDecoder.decode(opml, StandardCharsets.UTF_8);
		NodeList outlines = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(opml))).getElementsByTagName("outline");
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < outlines.getLength(); i++)
			urls.add(((Element) outlines.item(i)).getAttribute("xmlUrl"));
		return urls;
	}

	private void recommend(HttpExchange exchange) throws IOException {
		List<String> urls;
		try {
			urls = subscribedUrls(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			StubServers.send(exchange, 400, "text/plain", "bad opml: " + e);
			return;
		}
		List<Catalogue.Podcast> subscribed = new ArrayList<Catalogue.Podcast>();
		for (String url : urls)
			if (catalogue.byFeedUrl(url) != null)
				subscribed.add(catalogue.byFeedUrl(url));
		// two points for each subscribed podcast of the same genre, one for the same network
		Map<Catalogue.Podcast, Integer> scores = new HashMap<Catalogue.Podcast, Integer>();
		List<Catalogue.Podcast> found = new ArrayList<Catalogue.Podcast>();
		for (Catalogue.Podcast p : catalogue.podcasts) {
			if (subscribed.contains(p) || urls.contains(catalogue.feedUrl(p)))
				continue;
			int score = 0;
			for (Catalogue.Podcast s : subscribed)
				score += (s.genre.equals(p.genre) ? 2 : 0) + (s.network.equals(p.network) ? 1 : 0);
			if (score > 0) {
				scores.put(p, score);
				found.add(p);
			}
		}
		found.sort(Comparator.comparing((Catalogue.Podcast p) -> -scores.get(p)));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1.1\"><head><title>Recommendations</title></head><body>\n");
		for (Catalogue.Podcast p : found)
			sb.append("<outline text=\"").append(StubServers.xml(p.title)).append("\" description=\"").append(StubServers.xml(p.description))
					.append("\" xmlUrl=\"").append(StubServers.xml(catalogue.feedUrl(p))).append("\" imageUrl=\"\" itemType=\"podcast\"/>\n");
		StubServers.send(exchange, 200, "text/xml", sb.append("</body></opml>\n").toString());
	}
}
