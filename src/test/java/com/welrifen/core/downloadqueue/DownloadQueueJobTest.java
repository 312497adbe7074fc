/*
 * Turns on download_only_when_power_connected so two queued episodes stay waiting, then works the
 * download queue screen. The header must show the power condition, "Move to top" must reorder the
 * queue, and "Clear queue" must empty it and drop the manual flag. "Add failed to queue" must add
 * nothing when no episode has failed. Finally a sticky battery broadcast reports AC power, and the
 * requeued episode downloads.
 */
package com.welrifen.core.downloadqueue;

import static com.welrifen.AppStart.idle;
import static com.welrifen.AppStart.pick;
import static com.welrifen.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The download queue screen: header condition, move to top, clear, add failed; power comes back and the queue downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueJobTest {

	@Rule
	public final AppStart.EpisodeServer episodes = new AppStart.EpisodeServer();

	@Test
	public void queueScreenReordersAndClears() throws Exception {
		ChannelListActivity main = AppStart.start();
		// Keeps the queue waiting so its screen can be checked before anything downloads.
		AppStart.setPreference("download_only_when_power_connected", true);
		Channel channel = AppStart.feed("Queued", episodes.url, "first.mp3", "second.mp3");
		DownloadQueue.getInstance().add(channel.getItems().get(0), true);
		DownloadQueue.getInstance().add(channel.getItems().get(1), true);
		AppStart.drawer(main, "Download Queue", false);
		// next builds the activity that the drawer click started.
		DownloadQueueActivity screen = AppStart.next(main);
		assertTrue(AppStart.text(screen.getWindow().getDecorView()).contains("Waiting for power source"));

		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is second.mp3; clicking its row layout opens the item dialog.
		list.getAdapter().getView(1, null, list).findViewById(R.id.LayoutItemRow).performClick();
		idle();
		pick((MaterialDialog) ShadowDialog.getLatestDialog(), "Move to top");
		assertEquals("second.mp3", DownloadQueue.getInstance().getFirstItem().getTitle());

		AppStart.click(screen.getWindow().getDecorView(), "Clear queue");
		assertEquals(0, DownloadQueue.getInstance().size());
		// Clearing the queue also clears the episode's manual-download flag.
		assertFalse(channel.getItems().get(0).isManuallyDownloaded());
		AppStart.click(screen.getWindow().getDecorView(), "Add failed to queue");
		assertEquals("Added episodes that have failed to download to queue", ShadowToast.getTextOfLatestToast());
		// No episode has failed yet, so the toast appears but the queue stays empty.
		assertEquals(0, DownloadQueue.getInstance().size());

		// Power comes back: the queue downloads
		RssManager.getContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		DownloadQueue.getInstance().add(channel.getItems().get(0), true);
		waitFor(() -> channel.getItems().get(0).getState() == Item.States.DOWNLOADED);
		// Resets the preference for later tests.
		AppStart.setPreference("download_only_when_power_connected", false);
	}
}
