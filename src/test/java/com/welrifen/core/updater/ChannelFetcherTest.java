/*
 * Calls ChannelFetcher.fetchChannel directly against loopback HttpServer instances, after @Before
 * starts WelriFenService and waits for the core. The first test checks conditional requests: the
 * first fetch sends no validators and stores the ETag, and the second sends If-None-Match and
 * If-Modified-Since, gets 304 and returns "no change". The second test checks that an Atom feed's
 * title, subtitle and entry summaries become the channel's title and description and the episodes'
 * descriptions.
 */
package com.welrifen.core.updater;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrifen.AppStart;
import com.welrifen.core.RssManager;
import com.welrifen.core.WelriFenService;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelFetcherTest {
	/**
	 * A one-item RSS feed whose item has a guid and an enclosure.
	 */
	static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local show</title><link>http://127.0.0.1/</link>"
			+ "<item><title>Episode 1</title><guid>e1</guid><enclosure url=\"http://127.0.0.1/e1.mp3\" length=\"10\" type=\"audio/mpeg\"/></item>"
			+ "</channel></rss>";

	@Before
	public void startCore() throws Exception {
		Robolectric.buildService(WelriFenService.class).create().startCommand(0, 1);
		// Polls up to 300 times at 100 ms, about 30 seconds, running main-looper work each time;
		// the loop ends without failing if the core is still not initialized.
		for (int i = 0; i < 300 && !RssManager.isInitialized(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	@Test
	public void fetchesOnceThenSendsItsValidators() throws Exception {
		final List<String> validators = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Each request records "etag|modified"; a missing header is written as the text null.
		server.createContext("/feed.xml", exchange -> {
			String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
			validators.add(etag + "|" + exchange.getRequestHeaders().getFirst("If-Modified-Since"));
			// Both validators go out on every reply, including the 304.
			exchange.getResponseHeaders().add("ETag", "\"v1\"");
			exchange.getResponseHeaders().add("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT");
			// Only a request carrying exactly the quoted "v1" tag gets 304.
			if ("\"v1\"".equals(etag)) {
				// A length of -1 tells HttpServer that no body follows.
				exchange.sendResponseHeaders(304, -1);
			} else {
				byte[] body = RSS.getBytes("UTF-8");
				// The declared length is the byte count, not the character count.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		try {
			Channel channel = new Channel("http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml");
			new ChannelFetcher().fetchChannel(channel);
			assertEquals(1, channel.getItems().size());
			assertEquals("\"v1\"", channel.getLastETag());

			assertEquals("no change", new ChannelFetcher().fetchChannel(channel));
			// The first request carried neither validator.
			assertEquals("null|null", validators.get(0));
			// The second request sent back the stored ETag.
			assertEquals("\"v1\"", validators.get(1).split("\\|")[0]);
			// Only checks that If-Modified-Since carries the year from Last-Modified, with a space
			// on each side.
			assertEquals(true, validators.get(1).contains(" 2026 "));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void atomSummariesBecomeTheEpisodesDescriptions() throws Exception {
		HttpServer server = AppStart.server();
		AppStart.serveFeed(server, "/atom.xml", () -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom show</title><subtitle>About the show</subtitle>"
				+ "<entry><title>First</title><link href=\"http://127.0.0.1/a1\"/><updated>2026-12-01T10:00:00Z</updated><summary>First summary</summary></entry>"
				+ "<entry><title>Second</title><link href=\"http://127.0.0.1/a2\"/><updated>2026-12-02T10:00:00Z</updated><summary>Second summary</summary></entry></feed>");
		try {
			Channel channel = new Channel("http://127.0.0.1:" + server.getAddress().getPort() + "/atom.xml");
			channel.setItemIdentifier(Channel.ITEM_IDENTIFIER_TITLE); // the parser reads no Atom id
			new ChannelFetcher().fetchChannel(channel);
			assertEquals("Atom show", channel.getTitle());
			assertEquals("About the show", channel.getDescription());
			assertEquals(2, channel.getItems().size());
			for (int i = 0; i < 2; i++) {
				Item item = channel.getItems().get(i);
				// Each description is the title plus " summary", so "First" must have "First
				// summary".
				assertEquals(item.getTitle() + " summary", item.getDescription());
			}
		} finally {
			server.stop(0);
		}
	}
}
