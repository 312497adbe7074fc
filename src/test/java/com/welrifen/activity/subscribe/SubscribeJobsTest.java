package com.welrifen.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.activity.feed.edit.FeedEditActivity;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.activity.podcast.ChannelListAdapter;
import com.welrifen.activity.podcast.ChannelValidateActivity;
import com.welrifen.activity.subscribe.advanced.ImportFromFileActivity;
import com.welrifen.activity.subscribe.advanced.ImportFromFileResultsActivity;
import com.welrifen.activity.subscribe.advanced.ImportFromWebActivity;
import com.welrifen.activity.subscribe.advanced.ImportFromWebResultsActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.WelriFenService;
import com.welrifen.core.feed.Channel;
import com.welrifen.stubserver.StubServers;
import com.welrifen.util.filechooser.FileChooserActivity;
import com.welrifen.util.storage.Storage;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The subscribe jobs from their screens, against the stub servers of stubs/ on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeJobsTest {
	private static String base;

	@Before
	public void startServersAndApp() throws Exception {
		// The servers are started only when the property is unset; start is given port 0 and is
		// expected to set the property read on the next line.
		if (System.getProperty("welrifen.itunes.host") == null)
			StubServers.start("stubs/catalogue.json", 0);
		base = System.getProperty("welrifen.itunes.host");
		// the app stays up between tests: start it once, and begin each test with no feeds
		// (the trial allows ten)
		if (!ChannelListActivity.isInitialized()) {
			Robolectric.buildActivity(ChannelListActivity.class).setup();
			// Robolectric only records the service start, so the test builds the service from that
			// recorded intent and delivers a start command itself.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Robolectric.buildService(WelriFenService.class, service).create().startCommand(0, 1);
			waitFor("the app to start", ChannelListActivity::isInitialized);
		}
		// Waits for the update queue to drain before deleting feeds, so the deletions do not
		// overlap pending updates.
		waitFor("feed updates to end", () -> RssManager.getChannelFetcherThread().getUpdateQueue().isEmpty());
		// Iterates over a copy because deleteChannel removes channels from the adapter's own list.
		for (Channel channel : new ArrayList<Channel>(RssManager.getChannelListAdapter().getChannels()))
			RssManager.deleteChannel(channel, false);
	}

	/**
	 * Each round advances the main looper by 100 ms, running posted UI work, then sleeps 20 ms of
	 * real time for background threads. After 15 seconds of real time, fail throws with the
	 * awaited thing named.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built with the recorded intent, so the new activity receives its extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static SubscribeFragmentAdapter tabs(SubscribeActivity activity) {
		return (SubscribeFragmentAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
	}

	@SuppressWarnings("unchecked")
	/** Shows a tab the way a tab tap does: a smooth scroll that settles. */
	static <T> T select(SubscribeActivity activity, int tab) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(tab, true);
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return (T) tabs(activity).getItem(tab);
	}

	/**
	 * Titles only from a ChannelListAdapter; any other adapter, or none, gives an empty list.
	 */
	static List<String> cardTitles(SubscribeFragmentBase fragment) {
		List<String> titles = new ArrayList<String>();
		if (fragment.getAdapter() instanceof ChannelListAdapter)
			for (Channel channel : ((ChannelListAdapter) fragment.getAdapter()).getChannels())
				titles.add(channel.getTitle());
		return titles;
	}

	/**
	 * Waits until the tab shows at least one card, so it cannot be used to check an empty tab.
	 */
	static List<String> cards(SubscribeActivity activity, int tab) throws InterruptedException {
		waitFor("cards", () -> !cardTitles((SubscribeFragmentBase) tabs(activity).getItem(tab)).isEmpty());
		return cardTitles((SubscribeFragmentBase) tabs(activity).getItem(tab));
	}

	static String emptyText(android.support.v4.app.Fragment fragment) {
		return ((TextView) fragment.getView().findViewById(R.id.emptyviewText)).getText().toString();
	}

	static SubscribeFragmentBase grid(android.support.v4.app.FragmentActivity results) {
		return (SubscribeFragmentBase) results.getSupportFragmentManager().findFragmentById(R.id.subscribe_import_fragment);
	}

	/**
	 * Returns the subscribed channel with exactly this URL, or null.
	 */
	static Channel subscribed(String url) {
		for (Channel channel : RssManager.getChannelListAdapter().getChannels())
			if (url.equals(channel.getUrl()))
				return channel;
		return null;
	}

	static void click(AdapterView<?> list, int position) {
		// The position is passed as the row id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void searchByTermThenPreviewAndSubscribe() throws Exception {
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		SubscribeFragmentBase search = select(activity, SubscribeFragmentAdapter.TAB_SEARCH);
		EditText term = (EditText) search.getView().findViewById(R.id.EditTextSearchString);
		term.setText("ab");
		search.getView().findViewById(R.id.buttonOk).performClick();
		assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());

		term.setText("kernel");
		search.getView().findViewById(R.id.buttonOk).performClick();
		assertEquals(List.of("Kernel Hour"), cards(activity, SubscribeFragmentAdapter.TAB_SEARCH));

		Channel card = ((ChannelListAdapter) search.getAdapter()).getChannels().get(0);
		((ChannelListAdapter) search.getAdapter()).getChannelAdapter().feedSelectedListener.onSelected(card, true);
		PreviewActivity preview = next(activity, PreviewActivity.class);
		ListView episodes = (ListView) preview.findViewById(android.R.id.list);
		waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 2);
		preview.findViewById(R.id.buttonAddFeed).performClick();
		assertTrue(subscribed(base + "/feeds/1002.xml") != null);
	}

	@Test
	public void topListAndGenreOpenThroughTheItunesPage() throws Exception {
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		assertEquals(10, cards(activity, SubscribeFragmentAdapter.TAB_TOP).size());

		SubscribeFragmentBase categories = select(activity, SubscribeFragmentAdapter.TAB_CATEGORIES);
		waitFor("genres", () -> categories.getAdapter() != null);
		click((AdapterView<?>) categories.getAdapterView(), 11); // Science & Medicine
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Stars and Atoms", "Field Notes Biology"), cards(activity, SubscribeFragmentAdapter.TAB_CATEGORIES));

		// a chart entry links to its iTunes page; the preview reads the feed behind it
		SubscribeFragmentBase genre = (SubscribeFragmentBase) tabs(activity).getItem(SubscribeFragmentAdapter.TAB_CATEGORIES);
		Channel card = ((ChannelListAdapter) genre.getAdapter()).getChannels().get(0);
		((ChannelListAdapter) genre.getAdapter()).getChannelAdapter().feedSelectedListener.onSelected(card, true);
		PreviewActivity preview = next(activity, PreviewActivity.class);
		ListView episodes = (ListView) preview.findViewById(android.R.id.list);
		waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 2);
		assertEquals(base + "/feeds/1004.xml", card.getUrl());

		// Back leaves the genre for the genre list
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(tabs(activity).getItem(SubscribeFragmentAdapter.TAB_CATEGORIES) instanceof com.welrifen.activity.subscribe.categories.SubscribeFragmentCategories);
	}

	@Test
	public void browseANetwork() throws Exception {
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		SubscribeFragmentBase networks = select(activity, SubscribeFragmentAdapter.TAB_NETWORKS);
		waitFor("networks", () -> networks.getAdapter() != null);
		assertEquals(3, networks.getAdapter().getCount());
		click((AdapterView<?>) networks.getAdapterView(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Circuit Notes", "Kernel Hour", "Stars and Atoms", "Field Notes Biology"), cards(activity, SubscribeFragmentAdapter.TAB_NETWORKS));
	}

	@Test
	public void recommendationsFromTheSubscribedFeeds() throws Exception {
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		// nothing subscribed yet: the server finds no match and the tab says so
		SubscribeFragmentBase tab = select(activity, SubscribeFragmentAdapter.TAB_RECOMMENDATIONS);
		waitFor("no-match message", () -> emptyText(tab).startsWith("Based on your subscriptions"));

		RssManager.createChannel(new Channel(base + "/feeds/1005.xml"), activity, false, false);
		// Leaving for another tab and returning is the step after which the tab is expected to
		// show recommendations for the new subscription.
		select(activity, SubscribeFragmentAdapter.TAB_ADVANCED);
		select(activity, SubscribeFragmentAdapter.TAB_RECOMMENDATIONS);
		assertEquals(List.of("Council Watch", "Match Point"), cards(activity, SubscribeFragmentAdapter.TAB_RECOMMENDATIONS));
	}

	@Test
	public void addAFeedByUrl() throws Exception {
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		SubscribeFragmentAdvanced advanced = select(activity, SubscribeFragmentAdapter.TAB_ADVANCED);
		click(advanced.getListView(), 0);
		FeedEditActivity edit = next(activity, FeedEditActivity.class);
		EditText url = (EditText) edit.findViewById(R.id.rss_url);

		// an iTunes "itpc://" link is refused (after declining the offer to add http://)
		url.setText("itpc://" + base.substring(7) + "/feeds/1003.xml");
		edit.findViewById(R.id.buttonOk).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ChannelValidateActivity refused = next(edit, ChannelValidateActivity.class);
		waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("ITunes URL which is not supported"));
		assertFalse(refused.isFinishing());

		url.setText(base + "/feeds/1003.xml");
		edit.findViewById(R.id.buttonOk).performClick();
		ChannelValidateActivity validate = next(edit, ChannelValidateActivity.class);
		waitFor("validation", validate::isFinishing);
		// Results go back one screen at a time: validation to edit, then edit to the subscribe
		// screen.
		shadowOf(edit).receiveResult(validate.getIntent(), shadowOf(validate).getResultCode(), null);
		assertTrue(edit.isFinishing());
		shadowOf(activity).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
		assertTrue(subscribed(base + "/feeds/1003.xml") != null);
	}

	@Test
	public void importFeedsFromAnOpmlFile() throws Exception {
		File dir = new File(Storage.getWelriFenDirectory()); // made by the first start, with its sample OPML
		Files.writeString(new File(dir, "a-broken.opml").toPath(), "<opml><body><outline");
		Files.writeString(new File(dir, "b-mine.opml").toPath(), "<?xml version=\"1.0\"?><opml version=\"1.0\"><body>"
				+ "<outline text=\"Circuit Notes\" xmlUrl=\"" + base + "/feeds/1001.xml\"/>"
				+ "<outline text=\"Gallery Walk\" xmlUrl=\"" + base + "/feeds/1008.xml\"/></body></opml>");
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		SubscribeFragmentAdvanced advanced = select(activity, SubscribeFragmentAdapter.TAB_ADVANCED);
		click(advanced.getListView(), 2);
		ImportFromFileActivity files = next(activity, ImportFromFileActivity.class);
		// List positions are found by name from the same filenames, so the test does not depend on
		// the order of the files.
		List<String> names = List.of(ImportFromFileActivity.getFilenames());

		click(files.getListView(), names.indexOf("a-broken.opml"));
		ImportFromFileResultsActivity broken = next(files, ImportFromFileResultsActivity.class);
		waitFor("error", () -> emptyText(grid(broken)).equals("An error occurred"));

		click(files.getListView(), names.indexOf("b-mine.opml"));
		ImportFromFileResultsActivity results = next(files, ImportFromFileResultsActivity.class);
		SubscribeFragmentBase grid = grid(results);
		waitFor("cards", () -> !cardTitles(grid).isEmpty());
		assertEquals(List.of("Circuit Notes", "Gallery Walk"), cardTitles(grid));

		click(files.getListView(), names.indexOf("Sample-OPML.xml"));
		ImportFromFileResultsActivity sample = next(files, ImportFromFileResultsActivity.class);
		waitFor("sample cards", () -> !cardTitles(grid(sample)).isEmpty());
		assertEquals(List.of("Example Audio Podcast", "Example Video Podcast", "Example News"), cardTitles(grid(sample)));
	}

	@Test
	public void importFeedsFromAnOpmlUrl() throws Exception {
		SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		SubscribeFragmentAdvanced advanced = select(activity, SubscribeFragmentAdapter.TAB_ADVANCED);
		click(advanced.getListView(), 3);
		ImportFromWebActivity web = next(activity, ImportFromWebActivity.class);

		// a mistyped address: the results screen reports the error
		((EditText) web.findViewById(R.id.EditTextOpmlUrl)).setText(base + "/feeds/catalog.opml");
		web.findViewById(R.id.buttonOk).performClick();
		ImportFromWebResultsActivity wrong = next(web, ImportFromWebResultsActivity.class);
		waitFor("error", () -> emptyText(grid(wrong)).equals("An error occurred"));

		((EditText) web.findViewById(R.id.EditTextOpmlUrl)).setText(base + "/feeds/catalogue.opml");
		web.findViewById(R.id.buttonOk).performClick();
		ImportFromWebResultsActivity results = next(web, ImportFromWebResultsActivity.class);
		SubscribeFragmentBase grid = grid(results);
		waitFor("cards", () -> cardTitles(grid).size() == 10);
	}

	@Test
	public void subscribeFromALinkAnotherAppSends() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://subscribeonandroid.com/" + base.substring(7) + "/feeds/1006.xml"));
		assertEquals(CreateChannelFromIntentActivity.class.getName(),
				RssManager.getContext().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		CreateChannelFromIntentActivity from = Robolectric.buildActivity(CreateChannelFromIntentActivity.class, link).setup().get();
		assertTrue(from.isFinishing());
		next(from, ChannelListActivity.class);
		assertTrue(subscribed(base + "/feeds/1006.xml") != null);
	}

	@Test
	public void createAVirtualFeedFromAFolder() throws Exception {
		File folder = new File(Storage.getWelriFenDirectory(), "talks");
		folder.mkdirs();
		Files.write(new File(folder, "first talk.mp3").toPath(), new byte[1000]);
		CreateVirtualFeedActivity activity = Robolectric.buildActivity(CreateVirtualFeedActivity.class).setup().get();
		int before = RssManager.getChannelListAdapter().getChannels().size();

		// the folder chooser is left without a choice: nothing is created
		click(activity.getListView(), 0);
		Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FileChooserActivity.class.getName(), choose.getComponent().getClassName());
		// RESULT_CANCELED with no data is the chooser closed without a choice.
		shadowOf(activity).receiveResult(choose, Activity.RESULT_CANCELED, null);
		assertEquals(before, RssManager.getChannelListAdapter().getChannels().size());

		click(activity.getListView(), 0);
		choose = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra(FileChooserActivity.SELECTED_PATH, folder.getPath()));
		assertEquals(before + 1, RssManager.getChannelListAdapter().getChannels().size());
		// The new channel is expected at index before, the end of the list as it was.
		Channel virtual = RssManager.getChannelListAdapter().getChannels().get(before);
		assertTrue(virtual.isVirtual());
		waitFor("the folder's file as an episode", () -> virtual.getItems().size() == 1);
	}
}
