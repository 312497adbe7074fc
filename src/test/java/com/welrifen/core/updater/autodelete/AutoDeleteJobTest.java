package com.welrifen.core.updater.autodelete;

import static com.welrifen.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrifen.AppStart;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** After each refresh of a subscribed feed the auto-delete policy runs and new episodes download up to the feed's limit. */
@RunWith(RobolectricTestRunner.class)
public class AutoDeleteJobTest {

	private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	@Rule
	public final AppStart.EpisodeServer files = new AppStart.EpisodeServer();
	/**
	 * Written by the test and read by the server thread building the feed and by the wait
	 * conditions; volatile so each sees the latest count.
	 */
	private volatile int episodes = 3;

	/** Beside the episode files, a feed of the first N episodes, newest first (Episode n dated n+1 Nov 2026). */
	@Before
	public void serve() throws Exception {
		AppStart.serveFeed(files.server, "/feed.xml", () -> {
			StringBuilder xml = new StringBuilder("<rss version=\"2.0\"><channel><title>Auto</title>");
			for (int n = episodes; n > 0; n--) {
				// n must stay within 1 to 6: DAYS has six entries and the day is written with a
				// single leading zero.
				xml.append("<item><title>Episode " + n + "</title><guid>e" + n + "</guid><pubDate>" + DAYS[n - 1] + ", 0" + (n + 1)
						+ " Nov 2026 10:00:00 GMT</pubDate><enclosure url=\"" + files.url + "/" + n + ".mp3\" length=\"3000\" type=\"audio/mpeg\"/></item>");
			}
			return xml.append("</channel></rss>").toString();
		});
	}

	private void refresh(Channel channel, int count) {
		episodes = count;
		RssManager.refreshChannel(channel, true);
		waitForUpdate(channel);
	}

	private void waitForUpdate(Channel channel) {
		// Done only when the list holds the served count and the channel has left the fetcher's
		// update queue, then when the download queue is empty.
		waitFor(() -> channel.getItems().size() == episodes && !RssManager.getChannelFetcherThread().getUpdateQueue().contains(channel));
		waitFor(() -> DownloadQueue.getInstance().size() == 0);
	}

	@Test
	public void refreshDeletesByPolicyAndDownloadsUpToTheLimit() {
		AppStart.start();
		// Subscribed with an auto-download limit of 1: the first refresh downloads the newest episode, marks the rest done
		Channel channel = new Channel(files.url + "/feed.xml");
		channel.setMaxEnclosuresToDownload(1);
		channel.setAutoDeletePolicy(2);
		RssManager.createChannel(channel, RssManager.getContext(), false, false);
		waitForUpdate(channel);
		Item played = channel.getItems().get(0);
		assertTrue(played.isOnDisk());
		// Marked done so the refresh below deletes its file under the "On update" policy.
		RssManager.setConsumed(played, Item.ConsumedStates.DONE, false);
		// Five served: the first refresh saw three, so two episodes are new.
		refresh(channel, 5);
		// "On update": the played file goes; of the 2 new episodes 1 is downloaded
		assertFalse(played.isOnDisk());
		assertEquals(1, channel.getCountOnDisk());
		String log = channel.getLogEntryList().toString();
		assertTrue(log, log.contains("Deleted 1 episode files.") && log.contains("Found 2 episodes")
				&& log.contains("Added 1 episodes to the download queue based on auto-download setting of 1."));

		// "Keep latest": the downloaded episode goes though it was never played, the newest comes in
		Item unplayed = channel.getItems().stream().filter(Item::isOnDisk).findFirst().get();
		channel.setAutoDeletePolicy(3);
		// One more served, so "Episode 6" is the single new one.
		refresh(channel, 6);
		assertFalse(unplayed.isOnDisk());
		assertEquals(Item.ConsumedStates.DONE, unplayed.getConsumedState());
		assertTrue(channel.getItems().get(0).getTitle().equals("Episode 6") && channel.getItems().get(0).isOnDisk());
		assertTrue(channel.getLogEntryList().toString().contains("Auto-download setting is 1."));
	}
}
