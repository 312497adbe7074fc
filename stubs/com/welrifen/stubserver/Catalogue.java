/*
 * Stands in for the data behind the web directories the subscribe screens use (iTunes search and
 * charts, the FeedWrangler network list, the recommendation server): a small catalogue of
 * podcasts read from a JSON file, shared by the stub servers of this package.
 */
package com.welrifen.stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Catalogue {
	public static class Podcast {
		public String id, title, artist, genre, network, description;
		public List<String> episodes = new ArrayList<String>();
	}

	public List<Podcast> podcasts = new ArrayList<Podcast>();
	/** The address of the server these podcasts' feeds are served from, e.g. http://127.0.0.1:8099 */
	public transient String base;

	public static Catalogue load(String path) throws IOException {
		return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Catalogue.class);
	}

	public String feedUrl(Podcast p) {
		return base + "/feeds/" + p.id + ".xml";
	}

	public Podcast byFeedUrl(String url) {
		for (Podcast p : podcasts)
			if (feedUrl(p).equals(url))
				return p;
		return null;
	}

	public List<String> networks() {
		List<String> networks = new ArrayList<String>();
		for (Podcast p : podcasts)
			if (!networks.contains(p.network))
				networks.add(p.network);
		return networks;
	}
}
