/*
 * Runs a local sync server and a feed server, and plays two devices in one process by swapping
 * RssManager's static database and feed list through reflection. Device A links a new key,
 * subscribes, marks an episode done and waits until no feed changes are pending. Device B starts
 * on an empty database, verifies and links the same key, syncs down, and must end with the same
 * feed and done state, both live and when reloaded from its own database. A second test expects an
 * unknown key to be refused with a 404. The finally blocks put back the app's database, feed list
 * and synchronizer.
 */
package com.welrifen.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrifen.AppStart;
import com.welrifen.activity.configuration.GlobalFeedOptions;
import com.welrifen.core.RssDbAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.core.WelriFenService;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
	/**
	 * Two items without enclosures, newest first; the sync test waits for both to appear on each
	 * device.
	 */
	static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Synced show</title><link>http://127.0.0.1/</link>"
			+ "<item><title>Episode 2</title><guid>episode-2</guid><pubDate>Tue, 01 Dec 2026 10:00:00 GMT</pubDate></item>"
			+ "<item><title>Episode 1</title><guid>episode-1</guid><pubDate>Mon, 30 Nov 2026 10:00:00 GMT</pubDate></item>"
			+ "</channel></rss>";

	@Test
	public void twoDatabasesOnOneKeyConverge() throws Exception {
		CloudSyncServer syncServer = new CloudSyncServer().start(0);
		HttpServer feeds = AppStart.server();
		AppStart.serveFeed(feeds, "/feed.xml", () -> RSS);
		String feedUrl = "http://127.0.0.1:" + feeds.getAddress().getPort() + "/feed.xml";
		Context context = RuntimeEnvironment.getApplication();

		// Device A: the settings screen creates a key (behind its unlock check), the user subscribes and plays the newest episode
		Robolectric.buildService(WelriFenService.class).create().startCommand(0, 1);
		// The service start brings up the core; the wait also covers the synchronizer, which the
		// steps below need.
		await(() -> RssManager.isInitialized() && FeedSynchronizer.getInstance() != null);
		// The app's own database and feed list are kept here so the finally block can restore them
		// after the device swaps.
		RssDbAdapter appDatabase = RssManager.getDbAdapter();
		Object appChannels = RssManager.getChannelListAdapter();
		try {
			useDatabase(context, "deviceA");
			FeedSynchronizer sync = FeedSynchronizer.getInstance();
			String key = sync.getCloudKey().generateKey();
			sync.getCloudKey().setKey(key);
			sync.setLinked(true);
			// Queues a first-time sync of the global feed options and the existing feeds before
			// the new subscription is added.
			sync.addPendingFirstTimeSync(GlobalFeedOptions.getInstance(), RssManager.getChannelListAdapter().getChannels());
			final Channel channelA = new Channel(feedUrl);
			RssManager.createChannel(channelA, context, false, false);
			await(() -> channelA.getItems().size() == 2);
			RssManager.setConsumed(channelA.findItemByGuid("episode-2"), Item.ConsumedStates.DONE, true);
			// A pending count of zero is taken to mean device A's subscription and played state
			// have gone to the server before device B reads.
			await(() -> FeedSynchronizer.getInstance().getPendingFeedChangeCount() == 0);

			// Device B: its own database, linked to the same key as the settings screen does, then refreshed
			RssDbAdapter databaseB = useDatabase(context, "deviceB");
			// Device B starts with no feeds, so anything it has afterwards came from the sync.
			assertEquals(0, RssManager.getChannelListAdapter().getChannels().size());
			// verifyKey throws IOException for a key the server refuses, as the second test shows,
			// so getting past this line confirms the key is known.
			FeedSynchronizer.getInstance().verifyKey(key);
			FeedSynchronizer.getInstance().getCloudKey().setKey(key);
			FeedSynchronizer.getInstance().setLinked(true);
			FeedSynchronizer.getInstance().syncDown(RssManager.getChannelListAdapter().getChannels(), true);
			// Waits until the feed, both of its items and the done state are all present in the
			// live feed list.
			await(() -> RssManager.getChannelListAdapter().getChannels().size() == 1
					&& RssManager.getChannelListAdapter().getChannels().get(0).getItems().size() == 2
					&& RssManager.getChannelListAdapter().getChannels().get(0).findItemByGuid("episode-2").getConsumedState() == Item.ConsumedStates.DONE);

			// Reloads from device B's database to show that the synced state was stored, not only
			// held in memory.
			Channel channelB = RssManager.loadChannelsFromDatabase(context, databaseB).getChannels().get(0);
			assertEquals(feedUrl, channelB.getUrl());
			assertEquals(Item.ConsumedStates.DONE, channelB.findItemByGuid("episode-2").getConsumedState());
		} finally {
			// leave the app as it was for the tests that follow in this sandbox
			FeedSynchronizer.getInstance().setLinked(false);
			syncServer.stop();
			feeds.stop(0);
			System.clearProperty("welrifen.sync.url");
			setStatic("channelListAdapter", appChannels);
			setStatic("dbAdapter", appDatabase);
			FeedSynchronizer.destroyInstance();
			// A new synchronizer bound to the app's database replaces the one left bound to
			// deviceB.
			FeedSynchronizer.createInstance(context, new FeedSyncronizationObserver(context, appDatabase));
		}
	}

	@Test
	public void aWrongKeyIsRefused() throws Exception {
		CloudSyncServer syncServer = new CloudSyncServer().start(0);
		try {
			// A synchronizer built directly, with no database swap, is enough to ask the server
			// about a key it was never given.
			new FeedSynchronizer(RuntimeEnvironment.getApplication()).verifyKey("abcd-efgh-ijkl-mnop");
			fail("key accepted");
		} catch (IOException expected) {
			assertTrue(expected.getMessage().contains("404"));
		} finally {
			syncServer.stop();
			System.clearProperty("welrifen.sync.url");
		}
	}

	/** One device in this process: the app's database and its feed list are those of the given file, as at start. */
	private static RssDbAdapter useDatabase(Context context, String filename) throws Exception {
		RssDbAdapter database = new RssDbAdapter(context);
		database.open(filename);
		setStatic("dbAdapter", database);
		// The feed list is loaded after dbAdapter is set, and the synchronizer is recreated last,
		// so its observer works on this device's database.
		setStatic("channelListAdapter", RssManager.loadChannelsFromDatabase(context, database));
		FeedSynchronizer.destroyInstance();
		FeedSynchronizer.createInstance(context, new FeedSyncronizationObserver(context, database));
		return database;
	}

	private static void setStatic(String name, Object value) throws Exception {
		// Reflection writes RssManager's private static fields; a renamed field fails here with
		// NoSuchFieldException.
		Field field = RssManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 600 times at 100 ms, about a minute, running the main looper each time so
		// posted work can finish. The final assertTrue fails the test if the condition never held.
		for (int i = 0; i < 600 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}
}
