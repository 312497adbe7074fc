package com.welrifen.core.downloadqueue;

import static com.welrifen.AppStart.idle;
import static com.welrifen.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/** Job 38: episodes download in the background; one missing on the server is given up after 5 errors. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadJobTest {

	private HttpServer server;
	private String url;

	@Before
	public void serve() throws Exception {
		server = AppStart.serveEpisodes();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static void setPreference(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RssManager.getContext()).edit().putBoolean(key, value).commit();
		RssManager.configureFromPreferences();
	}

	@Test
	public void downloadsQueuedEpisodesAndGivesUpOnAMissingOne() throws Exception {
		AppStart.start();
		Channel channel = AppStart.feed("Downloads", url, "one.mp3", "gone.mp3", "two.mp3");
		for (Item item : channel.getItems()) {
			DownloadQueue.getInstance().add(item, true);
		}
		waitFor(() -> DownloadQueue.getInstance().size() == 0);
		assertEquals(Item.States.DOWNLOADED, channel.getItems().get(0).getState());
		assertEquals(Item.States.FAILED, channel.getItems().get(1).getState());
		assertEquals(Item.States.DOWNLOADED, channel.getItems().get(2).getState());
		assertEquals(3000, new java.io.File(channel.getItems().get(2).getFilename()).length());
	}
}
