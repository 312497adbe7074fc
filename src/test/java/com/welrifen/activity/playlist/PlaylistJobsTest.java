/*
 * Robolectric tests that drive the playlist controls of the audio, video and news tabs through the
 * running app. Each test starts the app with AppStart.start(), usually adds a local feed, switches
 * tab and picks an entry from the header popup. It then checks the playlist manager, the stored
 * preferences, the database or the tab's list. The titles helper reads an adapter's current items,
 * and waitForTitles polls it until the expected episodes have loaded.
 */
package com.welrifen.activity.playlist;

import static com.welrifen.AppStart.dialog;
import static com.welrifen.AppStart.header;
import static com.welrifen.AppStart.idle;
import static com.welrifen.AppStart.pick;
import static com.welrifen.AppStart.popupPick;
import static com.welrifen.AppStart.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.inbox.AudioList;
import com.welrifen.activity.inbox.NewsList;
import com.welrifen.activity.inbox.VideoList;
import com.welrifen.activity.item.ItemViewActivity;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.audio.AudioPlaylistNoGroupingConfig;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.activity.playlist.user.UserPlaylists;
import com.welrifen.activity.playlist.video.VideoPlaylistNoGroupingConfig;
import com.welrifen.activity.podcast.ChannelActivity;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.activity.tabs.TabAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.core.item.itemslist.ItemAdapterDraggable;

import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The audio, video and news tabs, the playlist choice, dynamic and user playlists. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

	/**
	 * Polls through AppStart.waitFor until every given title is in the list; containsAll ignores
	 * order and extra items, so the caller checks unwanted titles separately.
	 */
	private static void waitForTitles(final ItemListAdapter list, final String... titles) {
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).containsAll(java.util.Arrays.asList(titles));
			}
		});
	}

	/**
	 * Collects the titles in the adapter's current item order, including duplicates.
	 */
	private static List<String> titles(ItemListAdapter list) {
		List<String> titles = new ArrayList<>();
		for (Item item : list.getItems()) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/**
	 * The app context from RssManager, so the tests read the same preference stores the app
	 * writes.
	 */
	private static Context prefsContext() {
		return RssManager.getContext();
	}

	@Test
	public void audioTabPlaylistChoice() throws Exception {
		ChannelListActivity a = AppStart.start();
		AppStart.localFeed("Audio tab feed", "got tab one.mp3", "got tab two.mp3", "tab later.mp3");
		tab(a, TabAdapter.TAB_AUDIO);
		header(a);
		popupPick(new AudioPlaylistNoGroupingConfig().getDescription());
		assertEquals(1L, AudioPlaylistManager.getInstance().getCurrentPlaylist().getConfig().getId());
		// The current playlist is kept as the id in string form, so id 1 is stored as "1".
		assertEquals("1", prefsContext().getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0).getString("current_playlist_v2", ""));
		waitForTitles(AudioList.getInstance().getItemListAdapter(), "got tab one.mp3", "got tab two.mp3");
		// Checked only after waitForTitles has seen the other two titles, so an unloaded list
		// cannot pass this check.
		assertFalse(titles(AudioList.getInstance().getItemListAdapter()).contains("tab later.mp3"));
	}

	@Test
	public void dynamicPlaylist() throws Exception {
		ChannelListActivity a = AppStart.start();
		tab(a, TabAdapter.TAB_AUDIO);
		header(a);
		popupPick("Create dynamic playlist");
		MaterialDialog editor = dialog();
		editor.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals("Please enter a name for the playlist", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isShowing());
		((EditText) editor.getCustomView().findViewById(R.id.editTextPlaylistName)).setText("Morning");
		editor.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals(1, storedDynamic("Morning"));

		header(a);
		// The popup row for the new playlist is labelled "Dynamic - " plus its name; its context
		// button opens the dialog used for deletion.
		View row = AppStart.popupRow("Dynamic - Morning");
		row.findViewById(R.id.ImageButtonSimpleRowContext).performClick();
		idle();
		// Neutral on the row's dialog is expected to open a confirmation, whose positive button
		// removes the stored playlist.
		dialog().getActionButton(DialogAction.NEUTRAL).performClick();
		idle();
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals(0, storedDynamic("Morning"));
	}

	/**
	 * Reads the dynamic playlists from the database into a fresh list and counts the ones with
	 * this name, so 0 means gone and 1 means stored once.
	 */
	private static int storedDynamic(String name) {
		List<Playlist> stored = new ArrayList<>();
		RssManager.getDbAdapter().getDynamicPlaylists(stored);
		int found = 0;
		for (Playlist playlist : stored) {
			found += name.equals(playlist.getConfig().getName()) ? 1 : 0;
		}
		return found;
	}

	@Test
	public void userPlaylist() throws Exception {
		ChannelListActivity a = AppStart.start();
		Channel channel = AppStart.localFeed("User list feed", "got u1.mp3", "got u2.mp3", "got u3.mp3");
		a.onSelected(channel, true);
		ChannelActivity screen = AppStart.next(a);
		for (String title : new String[] {"got u1.mp3", "got u3.mp3"}) {
			View view = AppStart.find(screen.findViewById(R.id.LayoutItemList), title);
			while (view.getId() != R.id.LayoutItemRow) {
				view = (View) view.getParent();
			}
			Thread.sleep(120);
			ShadowSystemClock.advanceBy(Duration.ofMillis(120)); // on both clocks: a long press within 100 ms of the row's creation (or the last one) is ignored
			view.performLongClick();
		}
		AppStart.click(screen.getWindow().getDecorView(), "Add to user playlist");
		pick(dialog(), "New playlist..");
		MaterialDialog editor = dialog();
		((EditText) editor.getCustomView().findViewById(R.id.editTextPlaylistName)).setText("Commute");
		editor.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		// Keeps the last playlist named "Commute"; if none matches, playlist stays null and the
		// size check throws instead of failing an assertion.
		UserPlaylist playlist = null;
		for (UserPlaylist p : AudioPlaylistManager.getInstance().getUserPlaylists().list()) {
			playlist = "Commute".equals(p.getConfig().getName()) ? p : playlist;
		}
		assertEquals(2, playlist.getItems().size());

		tab(a, TabAdapter.TAB_AUDIO);
		header(a);
		popupPick("User - Commute");
		waitForTitles(AudioList.getInstance().getItemListAdapter(), "got u1.mp3", "got u3.mp3");
		// Example: with the list [got u1.mp3, got u3.mp3], firstBefore is "got u1.mp3"; move(0, 1)
		// gives [got u3.mp3, got u1.mp3], so it must be at index 1 in storage.
		String firstBefore = AudioList.getInstance().getItemListAdapter().getItems().get(0).getTitle();
		ItemAdapterDraggable drag = (ItemAdapterDraggable) AudioList.getInstance().getItemListAdapter().getItemAdapter();
		drag.move(0, 1);
		drag.onDrop();
		// A new UserPlaylists loaded from storage, so the order checked is the persisted one and
		// not the in-memory list the drag changed.
		UserPlaylists stored = new UserPlaylists(a);
		stored.load();
		for (UserPlaylist p : stored.list()) {
			if (p.getConfig().getId() == playlist.getConfig().getId()) {
				assertEquals(firstBefore, p.getItems().get(1).getTitle());
			}
		}
	}

	@Test
	public void videoTab() throws Exception {
		ChannelListActivity a = AppStart.start();
		AppStart.localFeed("Video tab feed", "got tab clip.mp4", "tab clip later.mp4");
		tab(a, TabAdapter.TAB_VIDEO);
		header(a);
		popupPick(new VideoPlaylistNoGroupingConfig().getDescription());
		assertEquals("6", android.preference.PreferenceManager.getDefaultSharedPreferences(prefsContext()).getString("current_video_playlist", ""));
		waitForTitles(VideoList.getInstance().getItemListAdapter(), "got tab clip.mp4");
		assertFalse(titles(VideoList.getInstance().getItemListAdapter()).contains("tab clip later.mp4"));
	}

	@Test
	public void newsTab() throws Exception {
		ChannelListActivity a = AppStart.start();
		AppStart.localFeed("News tab feed", "tab story a", "tab story b");
		tab(a, TabAdapter.TAB_NEWS);
		waitForTitles(NewsList.getInstance().getItemListAdapter(), "tab story a", "tab story b");
		View view = AppStart.find(a.getWindow().getDecorView(), "tab story a");
		// Climbs from the matched text view to its enclosing row, because the row view is the one
		// that handles the click.
		while (view.getId() != R.id.LayoutItemRow) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
		// Robolectric records the started intent instead of launching it, so the test checks the
		// component named in that intent.
		assertEquals(ItemViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
