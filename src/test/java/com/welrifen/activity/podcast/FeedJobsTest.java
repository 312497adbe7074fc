/*
 * Robolectric tests for jobs on feeds: display toggles, feed filters, reordering, the status log,
 * feed options with URL validation, diagnostics with repairs, and categories. Each job starts from
 * its on-screen control, or through ChannelActions.doAction with a menu id from MenuIds, which the
 * class implements so it can use those ids unqualified. Results are checked on the in-memory
 * channels and again on copies fetched fresh from the database. The stored and indexOfId helpers
 * find a channel in such a copy by id. validate carries the feed options screen through the URL
 * validation screen and hands back its result.
 */
package com.welrifen.activity.podcast;

import static com.welrifen.AppStart.click;
import static com.welrifen.AppStart.dialog;
import static com.welrifen.AppStart.idle;
import static com.welrifen.AppStart.pick;
import static com.welrifen.AppStart.popupPick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.category.Category;
import com.welrifen.activity.category.CategoryAdapter;
import com.welrifen.activity.category.CategoryListActivity;
import com.welrifen.activity.feed.edit.FeedEditActivity;
import com.welrifen.activity.tabs.TabAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelActions;
import com.welrifen.core.feed.FeedViewHolder;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.menus.MenuIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;


import java.util.concurrent.Callable;

/** Feed jobs, each from the control where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest implements MenuIds {

	/**
	 * The window's decor view, so AppStart.click can search the whole screen, action bar included,
	 * for a control by its text.
	 */
	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	@Test
	public void displayToggles() throws Exception {
		ChannelListActivity a = AppStart.start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		String feedsView = prefs.getString("feeds_view_key", "0");
		click(root(a), "Toggle feed view");
		assertNotEquals(feedsView, prefs.getString("feeds_view_key", "0"));

		AppStart.tab(a, TabAdapter.TAB_AUDIO);
		String order = prefs.getString("item_display_order_key", "0");
		click(root(a), "Toggle display order");
		assertNotEquals(order, prefs.getString("item_display_order_key", "0"));

		Channel channel = AppStart.localFeed("Hide done", "one.mp3", "two.mp3");
		// Marks only the first episode done, so hiding done episodes should lower the count by
		// exactly one.
		RssManager.setConsumed(channel.getItems().get(0), Item.ConsumedStates.DONE, false);
		a.onSelected(channel, true);
		ChannelActivity feedScreen = AppStart.next(a);
		// The feed screen's episode adapter, whose count is read before and after the toggle.
		ItemListAdapter episodes = ((ChannelFragment) feedScreen.getSupportFragmentManager().findFragmentById(R.id.channel_fragment)).getListAdapter();
		int shown = episodes.getCount();
		click(root(feedScreen), "Toggle hide done");
		assertTrue(ItemListAdapter.getHideDoneItems(RssManager.getContext()));
		assertEquals(shown - 1, episodes.getCount());
	}

	@Test
	public void filterFeeds() throws Exception {
		ChannelListActivity a = AppStart.start();
		Channel news = AppStart.localFeed("Filter news", "headline one", "headline two");
		Channel audio = AppStart.localFeed("Filter audio", "show.mp3");
		AppStart.tab(a, TabAdapter.TAB_FEEDS);
		AppStart.header(a);
		popupPick("News feeds");
		ChannelListAdapter feeds = RssManager.getChannelListAdapter();
		assertTrue(feeds.getFilteredChannels().contains(news));
		assertFalse(feeds.getFilteredChannels().contains(audio));
		assertEquals("3", RssManager.getContext().getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0).getString("current_feed_filter", ""));
		AppStart.header(a);
		popupPick("Clear Filter");
		assertFalse(feeds.isFiltered());
		assertTrue(feeds.getFilteredChannels().contains(audio));
	}

	@Test
	public void reorderFeeds() throws Exception {
		ChannelListActivity a = AppStart.start();
		final Channel first = AppStart.localFeed("Move first");
		Channel second = AppStart.localFeed("Move second");
		final Channel third = AppStart.localFeed("Move third");
		final ChannelListAdapter feeds = RssManager.getChannelListAdapter();
		// Filter value 1 is FEED_FILTER_AUDIO; any active filter should block move mode, and 0 is
		// passed further down to drop it again.
		feeds.applyFilter(FEED_FILTER_AUDIO);
		ChannelActions.doAction(MOVE_MODE_ID, first, a);
		assertEquals("Please clear the filter to move feeds", ShadowToast.getTextOfLatestToast());
		assertFalse(ChannelMover.getInstance().isMoveMode());
		feeds.applyFilter(0);
		idle();

		ChannelActions.doAction(MOVE_MODE_ID, first, a);
		RecyclerView list = (RecyclerView) a.findViewById(R.id.ChannelList);
		// RecyclerView only creates views for positions on screen, so the list is scrolled to the
		// third feed before its row is searched for.
		list.scrollToPosition(feeds.getFilteredChannels().indexOf(third));
		idle();
		View row = AppStart.find(list, "Move third");
		// Climbs from the title text to the view whose tag is the FeedViewHolder, since the touch
		// area to click lives on that holder.
		while (!(row.getTag() instanceof FeedViewHolder)) {
			row = (View) row.getParent();
		}
		((FeedViewHolder) row.getTag()).feedTouchArea.performClick();
		// Move mode is polled until it ends, so the order is read only after the move has
		// finished.
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ChannelMover.getInstance().isMoveMode();
			}
		});
		// Example with only these three feeds: [first, second, third] at 0, 1, 2 becomes [second,
		// first, third], so first is at 1, which is third's index 2 minus 1 and second's index 0
		// plus 1.
		int at = feeds.getChannels().indexOf(first);
		assertEquals(feeds.getChannels().indexOf(third) - 1, at);
		assertEquals(feeds.getChannels().indexOf(second) + 1, at);
		// A fresh adapter filled from the database without items, so the sort positions checked
		// are the saved ones.
		ChannelListAdapter stored = new ChannelListAdapter();
		RssManager.getDbAdapter().fetchChannelsWithoutItems(stored);
		assertEquals(stored(stored, second).getSortPosition() + 1, stored(stored, first).getSortPosition());
	}

	/**
	 * Finds the database copy by id, since fetched channels are new objects; an id that is not
	 * found gives index -1 and get throws.
	 */
	private static Channel stored(ChannelListAdapter adapter, Channel channel) {
		return adapter.getChannels().get(indexOfId(adapter, channel.getId()));
	}

	private static int indexOfId(ChannelListAdapter adapter, long id) {
		for (int i = 0; i < adapter.getChannels().size(); i++) {
			if (adapter.getChannels().get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	private static final int FEED_FILTER_AUDIO = 1;

	@Test
	public void updateStatusAndLog() throws Exception {
		ChannelListActivity a = AppStart.start();
		Channel channel = AppStart.localFeed("Status feed", "new one.mp3", "new two.mp3");
		channel.getLogEntryList().add("Fetched 2 episodes");
		channel.getLogEntryList().add("Queued 2 downloads");
		ChannelActions.doAction(CHANNEL_STATUS_ID, channel, a);
		MaterialDialog status = dialog();
		assertTrue(AppStart.listText(status).contains("Fetched 2 episodes"));
		assertTrue(AppStart.listText(status).contains("Queued 2 downloads"));
		for (int i = 0; i < 60; i++) {
			channel.getLogEntryList().add("entry " + i);
		}
		assertEquals(50, channel.getLogEntryList().size());
	}

	@Test
	public void editFeedOptions() throws Exception {
		ChannelListActivity a = AppStart.start();
		Channel channel = AppStart.localFeed("Edit feed", "ep.mp3");
		a.onSelected(channel, true);
		ChannelActivity feedScreen = AppStart.next(a);
		click(root(feedScreen), "Feed options");
		FeedEditActivity edit = AppStart.next(feedScreen);
		((EditText) edit.findViewById(R.id.EditTextNickname)).setText("My nickname");
		((android.widget.CheckBox) edit.findViewById(R.id.CheckBoxMaxEnclosuresToDownloadGlobal)).setChecked(false);
		((EditText) edit.findViewById(R.id.EditTextMaxEnclosuresToDownload)).setText("7");
		((EditText) edit.findViewById(R.id.EditTextMaxEpisodesToFetch)).setText("0");
		// With 0 episodes the OK press must not finish the screen; the message is read from the
		// shown text.
		edit.findViewById(R.id.buttonOk).performClick();
		idle();
		assertFalse(edit.isFinishing());
		assertTrue(AppStart.shownText().contains("Max number of episodes is out of range: 0 (1 - 1000)"));

		((EditText) edit.findViewById(R.id.EditTextMaxEpisodesToFetch)).setText("25");
		((EditText) edit.findViewById(R.id.rss_url)).setText("itpc://127.0.0.1/feed");
		assertEquals(Activity.RESULT_CANCELED, validate(edit));
		assertFalse(edit.isFinishing());

		// A local HTTP server answering with a one-episode RSS 2.0 feed, so the URL change can
		// validate without outside access.
		HttpServer server = AppStart.server();
		AppStart.serveFeed(server, "/moved.xml", () -> "<rss version=\"2.0\"><channel><title>Moved</title><item><title>new one</title>"
				+ "<enclosure url=\"http://127.0.0.1/new.mp3\" type=\"audio/mpeg\"/></item></channel></rss>");
		// The server's port is read from its bound address and built into the URL.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/moved.xml";
		((EditText) edit.findViewById(R.id.rss_url)).setText(url);
		int validated = validate(edit);
		// Stops the server with no delay once validation has returned, before the assertions run.
		server.stop(0);
		assertEquals(Activity.RESULT_OK, validated);
		assertTrue(edit.isFinishing());
		// Passes the options screen's result code to the feed screen, as onActivityResult would,
		// so the edited channel is saved before it is read back.
		shadowOf(feedScreen).receiveResult(new Intent(feedScreen, FeedEditActivity.class), shadowOf(edit).getResultCode(), null);
		ChannelListAdapter stored = new ChannelListAdapter();
		RssManager.getDbAdapter().fetchChannelsWithoutItems(stored);
		Channel saved = stored(stored, channel);
		assertEquals("My nickname", saved.getNickname());
		assertEquals(7, saved.getMaxEnclosuresToDownloadNoMapping());
		assertEquals(url, saved.getUrl());
	}

	/** Presses OK on the feed options; the changed URL goes to ChannelValidateActivity, whose result is handed back. */
	private static int validate(FeedEditActivity edit) {
		// Clicks OK and lets the main looper run so that the prompt or the validation screen is
		// shown.
		edit.findViewById(R.id.buttonOk).performClick();
		idle();
		// Only a URL not starting with "http" brings up the prompt; declining keeps the URL
		// exactly as typed.
		if (!((EditText) edit.findViewById(R.id.rss_url)).getText().toString().startsWith("http")) {
			// "Feed URLs almost always begin with http:// - would you like us to add that for you?" No.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
		}
		// The controller of the validation screen the options screen has just started.
		final ActivityController<ChannelValidateActivity> validate = AppStart.nextController(edit);
		// Waits until validation either finishes the screen (accepted) or shows the
		// unsupported-URL message, in which case the screen stays open.
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return validate.get().isFinishing() || AppStart.shownText().contains("ITunes URL");
			}
		});
		// The validation screen's result code; on a refusal editFeedOptions expects
		// RESULT_CANCELED here.
		int result = shadowOf(validate.get()).getResultCode();
		// Hands that result to the options screen, which finishes only on success.
		shadowOf(edit).receiveResult(new Intent(edit, ChannelValidateActivity.class), result, null);
		idle();
		return result;
	}

	@Test
	public void diagnoseAndRepair() throws Exception {
		ChannelListActivity a = AppStart.start();
		final Channel channel = AppStart.localFeed("Diagnose feed", "same.mp3", "same.mp3");
		ChannelActions.doAction(FEED_DIAGNOSTICS_ID, channel, a);
		final MaterialDialog diagnostics = dialog();
		// The diagnostics list is polled until the expected line shows up.
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppStart.listText(diagnostics).contains("Feed has 1 duplicate episode filenames.");
			}
		});
		pick(diagnostics, "Feed has 1 duplicate episode filenames.");
		assertTrue(channel.isMakeFilenamesUnique());
		ChannelListAdapter stored = new ChannelListAdapter();
		RssManager.getDbAdapter().fetchChannelsWithoutItems(stored);
		assertTrue(stored(stored, channel).isMakeFilenamesUnique());

		// An RSS 2.0 feed identified by GUIDs where only some episodes have one
		channel.setRssType(Channel.RssType.RSS_20);
		// The second episode loses its GUID, so the feed has GUIDs for some episodes but not all.
		channel.getItems().get(1).setGuid("");
		ChannelActions.doAction(FEED_DIAGNOSTICS_ID, channel, a);
		final MaterialDialog guids = dialog();
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppStart.listText(guids).contains("Press here to repair.");
			}
		});
		pick(guids, "Feed has unique identifiers for some episodes but not all (GUIDs).");
		assertEquals(0, channel.getItemIdentifier());

		ChannelActions.doAction(FEED_DIAGNOSTICS_ID, channel, a);
		final MaterialDialog again = dialog();
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppStart.listText(again).contains("Press here to ignore");
			}
		});
		pick(again, "We can ignore warnings for this feed in the future if you like.");
		assertFalse(channel.isShowFeedWarnings());
	}

	@Test
	public void categories() throws Exception {
		ChannelListActivity a = AppStart.start();
		Channel channel = AppStart.localFeed("Category feed", "ep.mp3");
		AppStart.tab(a, TabAdapter.TAB_FEEDS);
		click(root(a), "Feed categories");
		CategoryListActivity categories = AppStart.next(a);
		for (String name : new String[] {"Comedy", "Science"}) {
			categories.findViewById(R.id.buttonAddCategory).performClick();
			MaterialDialog create = dialog();
			create.getInputEditText().setText(name);
			create.getActionButton(DialogAction.POSITIVE).performClick();
			idle();
		}
		Category comedy = category("Comedy");
		Category science = category("Science");

		tap(categories.getListView(), CategoryAdapter.getInstance().getContents().indexOf(comedy));
		pick(dialog(), "Rename");
		dialog().getInputEditText().setText("Comedy Central");
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals("Comedy Central", comedy.getName());

		tap(categories.getListView(), CategoryAdapter.getInstance().getContents().indexOf(science));
		pick(dialog(), "Delete");
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertFalse(CategoryAdapter.getInstance().getContents().contains(science));

		ChannelActions.doAction(FEED_CATEGORIES_ID, channel, a);
		// The category screen for assignment is built directly with a controller, so the test can
		// pause it afterwards.
		ActivityController<CategoryListActivity> assign = Robolectric.buildActivity(CategoryListActivity.class).setup();
		tap(assign.get().getListView(), CategoryAdapter.getInstance().getContents().indexOf(comedy));
		// Pausing the screen is the step after which the stored channel is expected to hold the
		// chosen category.
		assign.pause();
		ChannelListAdapter stored = new ChannelListAdapter();
		// Fetched with items this time, and the category count is read from that copy.
		RssManager.getDbAdapter().fetchChannels(stored);
		assertEquals(1, stored(stored, channel).getCategories().size());
		assertTrue(channel.getCategories().contains(comedy));
	}

	private static void tap(ListView list, int row) {
		// Builds the row view from the adapter and passes it to performItemClick with id 0, as a
		// tap on that row would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		idle();
	}

	private static Category category(String name) {
		for (Category category : CategoryAdapter.getInstance().getContents()) {
			if (category.getName().equals(name)) {
				return category;
			}
		}
		// An unknown name fails the test with the name in the message instead of returning null.
		throw new AssertionError("no category " + name);
	}
}
