/*
 * Each test builds a feed with AppStart.localFeed, and the feed's episode screen is opened by
 * calling onSelected on a main screen and building the activity that screen started. Episode rows
 * are then driven through their views: a plain press on the row, the context button's dialog list,
 * and long presses for multi-select. row climbs from the matched title view to the list's direct
 * child, so that row-level views can be found by their ids. Results are checked on DownloadQueue,
 * on the episode's state and file, and on the intents the screens start.
 */
package com.welrifen.core.item;

import static com.welrifen.AppStart.dialog;
import static com.welrifen.AppStart.idle;
import static com.welrifen.AppStart.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.item.ItemViewActivity;
import com.welrifen.activity.podcast.ChannelActivity;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.multiselect.MultiSelector;

import org.junit.Before;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Episode jobs: row press, the row's popup actions, the show notes reader and multi-select. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeJobsTest {

	@Before
	public void start() {
		AppStart.start();
	}

	private static ChannelActivity open(Channel channel) {
		// A fresh main screen is built here as well, so the selection is recorded on the activity
		// that next() then reads.
		ChannelListActivity a = AppStart.start();
		a.onSelected(channel, true);
		return AppStart.next(a);
	}

	/** The row of the episode with the given title (its view in the feed's episode list). */
	private static View row(Activity screen, String title) {
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.LayoutItemList);
		// If no shown view has the title, find returns null and the loop below fails with a
		// NullPointerException.
		View view = AppStart.find(list, title);
		// find returns the title's text view, deep inside the row; climbing to the RecyclerView's
		// direct child gives the whole row.
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static void press(Activity screen, String title) {
		row(screen, title).findViewById(R.id.LayoutItemRow).performClick();
		idle();
	}

	private static void popup(Activity screen, String title, String action) {
		// The context button opens a MaterialDialog list; pick taps the row that shows the
		// action's label.
		row(screen, title).findViewById(R.id.ImageButtonItemContext).performClick();
		idle();
		pick(dialog(), action);
	}

	private static void confirm() {
		// Taps the positive button of the latest AlertDialog, for actions that ask before they run
		// (delete, stream).
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void pressEpisode() throws Exception {
		Channel channel = AppStart.localFeed("Press feed", "press new.mp3", "press article");
		Item episode = channel.getItems().get(0);
		ChannelActivity screen = open(channel);
		// An audio episode without a file is toggled on each press: the first press queues it, the
		// second takes it out again.
		press(screen, "press new.mp3");
		assertTrue(DownloadQueue.getInstance().contains(episode));
		press(screen, "press new.mp3");
		assertFalse(DownloadQueue.getInstance().contains(episode));
		// An episode without an enclosure opens the show-notes reader instead.
		press(screen, "press article");
		assertEquals(ItemViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloadControls() throws Exception {
		Channel channel = AppStart.localFeed("Download feed", "dl one.mp3", "dl two.mp3");
		Item one = channel.getItems().get(0);
		Item two = channel.getItems().get(1);
		ChannelActivity screen = open(channel);
		// "dl two.mp3" is queued first, so "dl one.mp3" reaching position 0 shows that Force
		// download puts the episode at the head of the queue.
		press(screen, "dl two.mp3");
		popup(screen, "dl one.mp3", "Force download");
		assertEquals(one, DownloadQueue.getInstance().getItemsUnmodifiable().get(0));
		assertTrue(one.isForceDownload());
		popup(screen, "dl two.mp3", "Remove from queue");
		assertFalse(DownloadQueue.getInstance().contains(two));
		// Takes the forced episode out of the queue; the popup already removed the other one.
		DownloadQueue.getInstance().remove(one, true);
	}

	@Test
	public void deleteMedia() throws Exception {
		Channel channel = AppStart.localFeed("Delete feed", "got file.mp3");
		Item episode = channel.getItems().get(0);
		ChannelActivity screen = open(channel);
		// The "got" prefix makes localFeed create the file, which the episode reads as downloaded.
		assertEquals(Item.States.DOWNLOADED, episode.getState());
		popup(screen, "got file.mp3", "Delete audio/video file");
		confirm();
		assertFalse(new File(episode.getFilename()).exists());
	}

	@Test
	public void externalPlayer() throws Exception {
		Channel channel = AppStart.localFeed("External feed", "got external.mp3");
		Item episode = channel.getItems().get(0);
		ChannelListActivity a = AppStart.start();
		a.onSelected(channel, true);
		ActivityController<ChannelActivity> screen = AppStart.nextController(a);
		popup(screen.get(), "got external.mp3", "Play in external player");
		Intent played = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, played.getAction());
		assertTrue(played.getData().toString().endsWith("external.mp3"));
		// Coming back from the external player shows an AlertDialog list; the test taps position 2
		// and expects the episode to become DONE.
		screen.pause().resume();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		idle();
		assertEquals(Item.ConsumedStates.DONE, episode.getConsumedState());
	}

	@Test
	public void streamAndShare() throws Exception {
		Channel channel = AppStart.localFeed("Stream feed", "clip.mp4");
		ChannelActivity screen = open(channel);
		// Stream asks first; after confirm the screen starts ACTION_VIEW on the enclosure URL.
		popup(screen, "clip.mp4", "Stream");
		confirm();
		Intent stream = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, stream.getAction());
		assertEquals("http://127.0.0.1/clip.mp4", stream.getDataString());

		popup(screen, "clip.mp4", "Share");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// Share starts a chooser that wraps the send intent in EXTRA_INTENT; its text must name
		// the episode, its URL and the feed.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("clip.mp4") && text.contains("http://127.0.0.1/clip.mp4") && text.contains("Stream feed"));
	}

	@Test
	public void showNotesReader() throws Exception {
		Channel channel = AppStart.localFeed("Notes feed", "story one", "story two");
		ChannelActivity screen = open(channel);
		press(screen, "story one");
		ActivityController<ItemViewActivity> reader = AppStart.nextController(screen);
		assertEquals("story one", ItemViewActivity.getCurrentItem().getTitle());
		reader.recreate(); // as on turning the device: the pages come back without their episode
		idle();
		// After the recreate, the next-new button still moves on, from "story one" to "story two".
		reader.get().findViewById(R.id.buttonNextNew).performClick();
		idle();
		assertEquals("story two", ItemViewActivity.getCurrentItem().getTitle());
		reader.get().findViewById(R.id.buttonViewEpisode).performClick();
		// View episode opens the current story's link.
		assertEquals("http://127.0.0.1/story two", shadowOf(reader.get()).getNextStartedActivity().getDataString());
		// Both stories were shown in the reader, so after the pause both read as DONE.
		reader.pause();
		for (Item story : channel.getItems()) {
			assertEquals(Item.ConsumedStates.DONE, story.getConsumedState());
		}
	}

	@Test
	public void multiSelect() throws Exception {
		Channel channel = AppStart.localFeed("Multi feed", "multi one.mp3", "multi two.mp3", "multi three.mp3");
		ChannelListActivity main = AppStart.start();
		// The observer count is taken before the feed screen opens, so that the screen's own
		// registration can be checked as gone after it is destroyed.
		int observers = MultiSelector.getInstance().observers.size();
		main.onSelected(channel, true);
		ActivityController<ChannelActivity> controller = AppStart.nextController(main);
		ChannelActivity screen = controller.get();
		for (String title : new String[] {"multi one.mp3", "multi three.mp3"}) {
			View view = row(screen, title).findViewById(R.id.LayoutItemRow);
			Thread.sleep(120);
			ShadowSystemClock.advanceBy(Duration.ofMillis(120)); // on both clocks: a long press within 100 ms of the row's creation counts as a duplicate
			view.performLongClick();
		}
		idle();
		// Only the two long-pressed rows are selected.
		assertEquals(2, MultiSelector.getInstance().getSelectedItems().size());
		// The action applies to the selection only: the middle episode stays NEW, and multi-select
		// mode ends.
		AppStart.click(screen.getWindow().getDecorView(), "Flag selected as done");
		assertEquals(Item.ConsumedStates.DONE, channel.getItems().get(0).getConsumedState());
		assertEquals(Item.ConsumedStates.NEW, channel.getItems().get(1).getConsumedState());
		assertEquals(Item.ConsumedStates.DONE, channel.getItems().get(2).getConsumedState());
		assertFalse(MultiSelector.getInstance().isMultiSelectMode());
		// the closed feed screen no longer listens to the selection
		controller.pause().stop().destroy();
		assertEquals(observers, MultiSelector.getInstance().observers.size());
	}
}
