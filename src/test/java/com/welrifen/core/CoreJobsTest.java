/*
 * Runs the core through its real application and service classes. Each test gets a fresh loopback
 * HttpServer in @Before, which builds its RSS body from the episodes field on every request;
 * @After stops it. Tests subscribe through the subscribe screens or through createChannel. Some
 * then prepend an episode and refresh from the drawer or the update alarm. Others mark an episode
 * done through its row menu and check the database copy, or delete the feed through its confirm
 * dialog. waitForEpisodes polls until a fetch has landed.
 */
package com.welrifen.core;

import static com.welrifen.AppStart.dialog;
import static com.welrifen.AppStart.find;
import static com.welrifen.AppStart.idle;
import static com.welrifen.AppStart.pick;
import static com.welrifen.AppStart.start;
import static com.welrifen.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelActivity;
import com.welrifen.activity.podcast.ChannelFragment;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.activity.subscribe.SubscribeActivity;
import com.welrifen.activity.subscribe.SubscribeFragmentAdapter;
import com.welrifen.activity.subscribe.SubscribeFragmentAdvanced;
import com.welrifen.core.alarm.UpdateAlarmReceiver;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelActions;
import com.welrifen.core.item.Item;
import com.welrifen.menus.MenuIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The core started through WelriFenApp and WelriFenService; subscribe, refresh, list, mark played and delete on a feed served here. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	private HttpServer server;
	/**
	 * Volatile because tests write it on the test thread while the server's handler threads read
	 * it on each request.
	 */
	private volatile String episodes = episode("Episode One", 1) + episode("Episode Two", 2);

	private static String episode(String title, int day) {
		// Builds one item whose guid equals its title; day picks the weekday from "Mon,Tue,Wed"
		// and writes the day of month as day+1 after a zero, so day 3 gives "Wed" and "04". Only
		// days 1 to 3 fit the array.
		return "<item><title>" + title + "</title><guid>" + title + "</guid><pubDate>" + "Mon,Tue,Wed".split(",")[day - 1] + ", 0" + (day + 1) + " Nov 2026 10:00:00 GMT</pubDate>"
				+ "<enclosure url=\"http://127.0.0.1/" + day + ".mp3\" length=\"100\" type=\"audio/mpeg\"/></item>";
	}

	@Before
	public void serve() throws Exception {
		server = AppStart.server();
		// The supplier runs per request, so a change to episodes shows up on the next fetch.
		AppStart.serveFeed(server, "/feed.xml", () -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Local Cast</title>"
				+ "<link>http://127.0.0.1/</link><description>Served by the test</description>" + episodes + "</channel></rss>");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url() {
		// The port is the one the server was given, so this URL is only valid after serve() has
		// run.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
	}

	private static void waitForEpisodes(final Channel channel, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The item count alone can match while the fetcher still holds the channel, so the
				// channel must also be off the queue.
				return channel.getItems().size() == count && !RssManager.isChannelQueued(channel);
			}
		});
	}

	/** A feed subscribed the way the subscribe screens do it (createChannel, which refreshes it). */
	private Channel subscribed(ChannelListActivity main) {
		Channel channel = new Channel(url());
		assertTrue(RssManager.createChannel(channel, main, true, false));
		// The served feed starts with two episodes.
		waitForEpisodes(channel, 2);
		return channel;
	}

	@Test
	public void subscribeByUrl() throws Exception {
		ChannelListActivity main = start();
		// Confirms that start() brought up the app's own Application and service classes.
		assertTrue(main.getApplication() instanceof WelriFenApp);
		assertTrue(RssManager.getService() instanceof WelriFenService);

		SubscribeActivity hub = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		ViewPager pager = (ViewPager) hub.findViewById(R.id.pager);
		// Switches to the advanced tab without smooth scrolling; idle() lets the pager create the
		// fragment.
		pager.setCurrentItem(SubscribeFragmentAdapter.TAB_ADVANCED, false);
		idle();
		SubscribeFragmentAdvanced advanced = (SubscribeFragmentAdvanced) ((SubscribeFragmentAdapter) pager.getAdapter()).getItem(SubscribeFragmentAdapter.TAB_ADVANCED);
		advanced.loadContent();
		ListView rows = advanced.getListView();
		// Clicking row 0 starts an activity for result, which is read back from the shadow, since
		// Robolectric does not launch started activities itself.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

		Intent editRequest = shadowOf(hub).getNextStartedActivityForResult().intent;
		// The edit screen's class is taken from the intent's component rather than named here.
		Activity edit = Robolectric.buildActivity(Class.forName(editRequest.getComponent().getClassName()).asSubclass(Activity.class), editRequest).setup().get();
		((EditText) edit.findViewById(R.id.rss_url)).setText(url());
		// OK starts a validation activity for result.
		edit.findViewById(R.id.buttonOk).performClick();

		Intent validateRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
		ActivityController<? extends Activity> validate = Robolectric.buildActivity(
				Class.forName(validateRequest.getComponent().getClassName()).asSubclass(Activity.class), validateRequest).setup();
		// The validation activity finishes once it has checked the URL; its result must be
		// RESULT_OK.
		waitFor(() -> validate.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(validate.get()).getResultCode());
		// Results are not delivered automatically, so they are passed back by hand: validation to
		// edit, then edit to the subscribe hub, after which the feed is expected last in the
		// channel list.
		shadowOf(edit).receiveResult(validateRequest, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(hub).receiveResult(editRequest, Activity.RESULT_OK, null);

		Channel channel = RssManager.getChannelListAdapter().getChannels().get(RssManager.getChannelListAdapter().getChannels().size() - 1);
		assertEquals(url(), channel.getUrl());
		waitForEpisodes(channel, 2);
		assertEquals("Local Cast", channel.getTitle());
	}

	@Test
	public void refreshFromDrawer() throws Exception {
		ChannelListActivity main = start();
		Channel channel = subscribed(main);
		// Prepending the new episode makes the next fetch return three items, the new one first.
		episodes = episode("Episode Three", 3) + episodes;

		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.navigation_drawer_listview);
		View refresh = drawer.getExpandableListAdapter().getGroupView(0, false, null, drawer);
		// Checks the label first, so a reordered drawer fails here rather than at the episode
		// wait.
		assertTrue(find(refresh, "Refresh feeds") != null);
		drawer.performItemClick(refresh, 0, 0);
		waitForEpisodes(channel, 3);
		assertEquals("Episode Three", channel.getItems().get(0).getTitle());
	}

	@Test
	public void scheduledRefreshThroughTheService() throws Exception {
		ChannelListActivity main = start();
		Channel channel = subscribed(main);
		episodes = episode("Episode Three", 3) + episodes;
		// The receiver only requests the service; the started intent is taken from the shadow and
		// run through a service controller.
		new UpdateAlarmReceiver().onReceive(main, new Intent());
		Intent request = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals("com.torvenex.android.welrifen.refresh_channels", request.getAction());
		Robolectric.buildService(WelriFenService.class, request).create().startCommand(0, 2);
		waitForEpisodes(channel, 3);
	}

	@Test
	public void listEpisodesAndMarkPlayed() throws Exception {
		ChannelListActivity main = start();
		Channel channel = subscribed(main);
		// Selecting the channel starts ChannelActivity, which is built from that intent.
		main.onSelected(channel, true);
		Intent open = shadowOf(main).getNextStartedActivity();
		ChannelActivity feedScreen = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
		ChannelFragment fragment = (ChannelFragment) feedScreen.getSupportFragmentManager().findFragmentById(R.id.channel_fragment);
		assertEquals(2, fragment.getListAdapter().getCount());
		assertTrue(find(feedScreen.getWindow().getDecorView(), "Episode One") != null);

		Item one = channel.getItems().get(0);
		RecyclerView list = (RecyclerView) feedScreen.findViewById(R.id.LayoutItemList);
		// find returns the view holding the title; climbing parents until the RecyclerView's
		// direct child gives the row that holds the context button.
		View row = find(list, one.getTitle());
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.ImageButtonItemContext).performClick();
		idle();
		pick(dialog(), "Flag as done");
		assertEquals(Item.ConsumedStates.DONE, one.getConsumedState());
		Item stored = null;
		// Reloads from the database so the DONE state is proven stored, not just set in memory;
		// only the channel with this URL contributes items, and the last item whose title matches
		// is kept.
		for (Channel c : RssManager.loadChannelsFromDatabase(main, RssManager.getDbAdapter()).getChannels()) {
			for (Item item : c.getUrl().equals(url()) ? c.getItems() : new java.util.ArrayList<Item>()) {
				stored = item.getTitle().equals(one.getTitle()) ? item : stored;
			}
		}
		// stored stays null if no matching item was loaded, and this line then throws.
		assertEquals(Item.ConsumedStates.DONE, stored.getConsumedState());
	}

	@Test
	public void deleteFeed() throws Exception {
		ChannelListActivity main = start();
		Channel channel = subscribed(main);
		ChannelActions.doAction(MenuIds.DELETE_CHANNEL_ID, channel, main);
		// The delete action first asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(RssManager.getChannelListAdapter().getChannels().contains(channel));
		// Both the in-memory list and channelExists by URL must no longer report the feed.
		assertFalse(RssManager.channelExists(main, url()));
	}
}
