/*
 * Queues three episodes whose files come from the EpisodeServer rule and waits for the download
 * queue to empty. The first and third must end DOWNLOADED and the middle one, gone.mp3, must end
 * FAILED. The third file is then read from disk to check its size.
 */
package com.welrifen.core.downloadqueue;

import static com.welrifen.AppStart.waitFor;
import static org.junit.Assert.assertEquals;

import com.welrifen.AppStart;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Episodes download in the background; one missing on the server is given up after 5 errors. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadJobTest {

	@Rule
	public final AppStart.EpisodeServer episodes = new AppStart.EpisodeServer();

	@Test
	public void downloadsQueuedEpisodesAndGivesUpOnAMissingOne() throws Exception {
		AppStart.start();
		Channel channel = AppStart.feed("Downloads", episodes.url, "one.mp3", "gone.mp3", "two.mp3");
		for (Item item : channel.getItems()) {
			DownloadQueue.getInstance().add(item, true);
		}
		// An empty queue covers both finished and abandoned downloads, so the states are checked
		// afterwards.
		waitFor(() -> DownloadQueue.getInstance().size() == 0);
		assertEquals(Item.States.DOWNLOADED, channel.getItems().get(0).getState());
		assertEquals(Item.States.FAILED, channel.getItems().get(1).getState());
		assertEquals(Item.States.DOWNLOADED, channel.getItems().get(2).getState());
		// The stored file must hold the full 3000 bytes.
		assertEquals(3000, new java.io.File(channel.getItems().get(2).getFilename()).length());
	}
}
