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


/** Job 38: with Wi-Fi only the queue waits, a forced episode downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadConditionsJobTest {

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
	public void waitsForWifiButForcedEpisodeDownloads() throws Exception {
		ChannelListActivity main = AppStart.start();
		setPreference("download_only_wifi", true);
		Channel channel = AppStart.feed("Wifi only", url, "later.mp3", "now.mp3");
		DownloadQueue.getInstance().add(channel.getItems().get(0), true);
		assertEquals("Waiting for WiFi", RssManager.getDownloadConditions().getFailingDownloadCondition(true));
		new com.welrifen.core.item.actions.ItemActionForceDownload().doIt(null, main, channel.getItems().get(1), null);
		waitFor(() -> channel.getItems().get(1).getState() == Item.States.DOWNLOADED);
		assertEquals(Item.States.QUEUED, channel.getItems().get(0).getState());
		setPreference("download_only_wifi", false);
		DownloadQueue.getInstance().removeAll();
	}
}
