/*
 * Reads the iTunes directory's JSON replies into Outline trees whose children are podcasts. Every
 * request url is built on ITUNES_HOST and passed through withHost just before HttpUtil.doGet, so
 * the system property swaps the host for all requests in one place. Top lists keep iTunes page
 * links, which rewriteITunesUrl later maps to feed urls by a lookup on the page's id, while search
 * returns feed urls directly.
 */
package com.welrifen.activity.subscribe.engines.itunes;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.parsers.Outline;
import com.welrifen.util.HttpUtil;
import com.welrifen.util.LOG;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The iTunes podcast directory: top lists (all or one genre), search, and the feed url behind an
 * iTunes podcast page.
 */
public class ITunes
{
	public static final String ITUNES_HOST = "https://itunes.apple.com";

	/**
	 * Captures the digits after "id" in a /podcast/ path, with or without a segment between; e.g.
	 * /podcast/some-show/id12345 gives 12345.
	 */
	private static final Pattern ITUNES_ID = Pattern.compile("/podcast/(?:.*/)?id(\\d+)");

	public static String buildUrlFromGenre(String genreId)
	{
		// Built on ITUNES_HOST; the host is swapped only when the url is fetched.
		return ITUNES_HOST + "/us/rss/toppodcasts/limit=100/genre=" + genreId + "/explicit=true/json";
	}

	/**
	 * The system property "welrifen.itunes.host" points the requests at another host.
	 */
	private static String host()
	{
		return System.getProperty("welrifen.itunes.host", ITUNES_HOST);
	}

	private static String withHost(String url)
	{
		// Plain text replacement, so urls that do not contain ITUNES_HOST pass unchanged.
		return url.replace(ITUNES_HOST, host());
	}

	/**
	 * Reads an iTunes top-list reply; each entry links to its iTunes page, which
	 * rewriteITunesUrl turns into the feed url before the feed is fetched.
	 */
	public Outline getFeedsForCategory(String url) throws Exception
	{
		JsonObject feed = JsonParser.parseString(HttpUtil.doGet(withHost(url))).getAsJsonObject().getAsJsonObject("feed");
		Outline results = new Outline();
		JsonElement entries = feed.get("entry");
		if (entries == null)
			return results;
		// The entry field is handled both as an array and as a single object; any other element
		// type gives no children.
		JsonArray entryArray = entries.isJsonArray() ? entries.getAsJsonArray() : new JsonArray();
		if (entries.isJsonObject())
			entryArray.add(entries);
		for (JsonElement element : entryArray)
		{
			JsonObject entry = element.getAsJsonObject();
			Outline outline = new Outline();
			outline.setTitle(label(entry.get("im:name")));
			outline.setLink(label(entry.get("id")));
			JsonArray images = entry.getAsJsonArray("im:image");
			// The last image is taken, e.g. the third of three; none gives an empty url.
			outline.setImageUrl(images != null && images.size() > 0 ? label(images.get(images.size() - 1)) : "");
			outline.setDescription(label(entry.get("summary")));
			results.getChildren().add(outline);
		}
		return results;
	}

	public Outline search(String term) throws Exception
	{
		// The term is URL-encoded as UTF-8 so spaces and symbols survive in the query.
		String url = ITUNES_HOST + "/search?media=podcast&entity=podcast&term=" + URLEncoder.encode(term, "UTF-8");
		JsonArray found = JsonParser.parseString(HttpUtil.doGet(withHost(url))).getAsJsonObject().getAsJsonArray("results");
		Outline results = new Outline();
		for (JsonElement element : found)
		{
			JsonObject podcast = element.getAsJsonObject();
			// Results without feedUrl are skipped, so every child's link is a feed url.
			if (!podcast.has("feedUrl"))
				continue;
			Outline outline = new Outline();
			outline.setTitle(string(podcast, "collectionName"));
			outline.setLink(string(podcast, "feedUrl"));
			outline.setImageUrl(string(podcast, "artworkUrl100"));
			outline.setDescription(string(podcast, "artistName"));
			results.getChildren().add(outline);
		}
		return results;
	}

	/**
	 * Replaces an iTunes podcast page url with the feed url the lookup gives for its id; other
	 * urls are left alone.
	 */
	public void rewriteITunesUrl(Channel channel) throws Exception
	{
		// Both checks use the url after the host swap: it must start with the current host and
		// contain a podcast id, or the method returns without a request.
		Matcher matcher = ITUNES_ID.matcher(withHost(channel.getUrl()));
		if (!withHost(channel.getUrl()).startsWith(host()) || !matcher.find())
			return;
		String url = ITUNES_HOST + "/lookup?entity=podcast&id=" + matcher.group(1);
		JsonArray found = JsonParser.parseString(HttpUtil.doGet(withHost(url))).getAsJsonObject().getAsJsonArray("results");
		// Only the first lookup result is used, and only when it has feedUrl; otherwise the
		// channel keeps its page url.
		if (found.size() > 0 && found.get(0).getAsJsonObject().has("feedUrl"))
		{
			LOG.i(this, "iTunes url " + channel.getUrl() + " is feed " + string(found.get(0).getAsJsonObject(), "feedUrl"));
			channel.setUrl(string(found.get(0).getAsJsonObject(), "feedUrl"));
		}
	}

	private static String label(JsonElement element)
	{
		// Null, non-object and label-less elements give "", so missing fields become empty
		// strings.
		return (element == null || !element.isJsonObject() || !element.getAsJsonObject().has("label")) ? "" : element.getAsJsonObject().get("label").getAsString();
	}

	private static String string(JsonObject object, String name)
	{
		// An absent field gives ""; a present one is read with getAsString.
		return object.has(name) ? object.get(name).getAsString() : "";
	}
}
