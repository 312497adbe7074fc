/*
 * With download_only_wifi on, a queued episode waits and the queue reports "Waiting for WiFi",
 * while the force-download action still fetches another episode. The preference and the queue are
 * reset at the end.
 */
package com.welrifen.core.downloadqueue;

import static com.welrifen.AppStart.waitFor;
import static org.junit.Assert.assertEquals;

import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With Wi-Fi only the queue waits, a forced episode downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadConditionsJobTest {

	@Rule
	public final AppStart.EpisodeServer episodes = new AppStart.EpisodeServer();

	@Test
	public void waitsForWifiButForcedEpisodeDownloads() throws Exception {
		ChannelListActivity main = AppStart.start();
		AppStart.setPreference("download_only_wifi", true);
		Channel channel = AppStart.feed("Wifi only", episodes.url, "later.mp3", "now.mp3");
		DownloadQueue.getInstance().add(channel.getItems().get(0), true);
		// The queue reports the unmet condition by its display text.
		assertEquals("Waiting for WiFi", RssManager.getDownloadConditions().getFailingDownloadCondition(true));
		new com.welrifen.core.item.actions.ItemActionForceDownload().doIt(null, main, channel.getItems().get(1), null);
		waitFor(() -> channel.getItems().get(1).getState() == Item.States.DOWNLOADED);
		// Checked only after the forced download finished, showing the queue did not start
		// meanwhile.
		assertEquals(Item.States.QUEUED, channel.getItems().get(0).getState());
		AppStart.setPreference("download_only_wifi", false);
		// Resets the preference and queue so later tests start with neither set.
		DownloadQueue.getInstance().removeAll();
	}
}
