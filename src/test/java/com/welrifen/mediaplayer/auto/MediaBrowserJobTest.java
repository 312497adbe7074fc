/*
 * Tests drive WelriFenMediaBrowserService directly, building it through Robolectric and catching
 * its answers in ResultCatcher objects. Browsing loads the root and then one playlist's id, and
 * loading a playlist's children also makes it the current playlist in AudioPlaylistManager. One
 * test runs before the app has started and checks that two early requests are both answered once
 * the started services run. Voice search goes through the media session's binder callback, reached
 * by reflection, with ShadowMediaPlayer given a 60000 ms length for each episode file.
 */
package com.welrifen.mediaplayer.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.browse.MediaBrowser;
import android.media.session.ISessionCallback;
import android.service.media.ResultCatcher;

import com.welrifen.AppStart;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.PlayerJobsTest;
import com.welrifen.mediaplayer.mediasession.MediaSessionManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** A media browser (Android Auto) sees the playlists; opening one makes it current and lists its episodes; a spoken query plays the episode it names. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test runs before the app has started in this process
public class MediaBrowserJobTest {

	@Test
	public void browsePlaylistsAndEpisodes() throws Exception {
		AppStart.start();
		Channel channel = AppStart.feed("Car Cast", "http://127.0.0.1:9", "first.mp3", "second.mp3");
		// Gives each episode an empty file at its filename before the service lists the playlists.
		for (Item item : channel.getItems()) {
			new File(item.getFilename()).getParentFile().mkdirs();
			new File(item.getFilename()).createNewFile();
		}
		WelriFenMediaBrowserService service = Robolectric.buildService(WelriFenMediaBrowserService.class).create().get();
		// The root id comes from onGetRoot for the given caller package and uid 1.
		String root = service.onGetRoot("com.google.android.projection.gearhead", 1, null).getRootId();
		ResultCatcher<List<MediaBrowser.MediaItem>> playlists = new ResultCatcher<>(service);
		service.onLoadChildren(root, playlists);
		// At least three playlists are expected; the test takes the one at index 1 as the
		// no-grouping playlist and expects it to be browsable.
		assertTrue(playlists.result.size() >= 3);
		MediaBrowser.MediaItem noGrouping = playlists.result.get(1);
		assertTrue(noGrouping.isBrowsable());

		ResultCatcher<List<MediaBrowser.MediaItem>> episodes = new ResultCatcher<>(service);
		service.onLoadChildren(noGrouping.getMediaId(), episodes);
		// The playlist's media id parses as a long and equals the id of the playlist that has just
		// become current.
		assertEquals(Long.parseLong(noGrouping.getMediaId()), AudioPlaylistManager.getInstance().getCurrentPlaylist().getConfig().getId());
		String titles = "";
		for (MediaBrowser.MediaItem episode : episodes.result) {
			assertTrue(episode.isPlayable());
			titles += episode.getDescription().getTitle() + " ";
		}
		assertTrue(titles, titles.contains("first.mp3") && titles.contains("second.mp3"));
	}

	@Test
	public void answersEveryRequestMadeBeforeTheAppHasStarted() throws Exception {
		// Holds only because name order runs this test first, before any other test in the class
		// has started the app.
		assertFalse(RssManager.isInitialized());
		AppStart.mountStorage();
		// on a device the session is built at once on the main thread; the test's thread has another name, so it comes from the looper
		MediaSessionManager.getInstance(RuntimeEnvironment.getApplication());
		// Runs the main looper so that the session posted to it is built.
		AppStart.idle();
		WelriFenMediaBrowserService service = Robolectric.buildService(WelriFenMediaBrowserService.class).create().get();
		ResultCatcher<List<MediaBrowser.MediaItem>> first = new ResultCatcher<>(service);
		ResultCatcher<List<MediaBrowser.MediaItem>> second = new ResultCatcher<>(service);
		// Both requests are made while the app is not yet initialized; each waitFor round runs the
		// services started so far, until both catchers hold a result.
		service.onLoadChildren("ROOT", first);
		service.onLoadChildren("ROOT", second);
		AppStart.waitFor(() -> {
			AppStart.runServices();
			return first.result != null && second.result != null;
		});
	}

	@Test
	@Config(shadows = PlayerJobsTest.ShadowParamsMediaPlayer.class)
	public void voiceSearchPlaysMatchingEpisode() throws Exception {
		AppStart.start();
		// The player preference is set before the feed is built and is set back to false at the
		// end of the test.
		AppStart.setPreference("media_player_marshmallow_player_enabled", true);
		Channel channel = AppStart.feed("Car Cast", "http://127.0.0.1:9", "Garden talk.mp3", "Morning news.mp3");
		for (Item item : channel.getItems()) {
			new File(item.getFilename()).getParentFile().mkdirs();
			new File(item.getFilename()).createNewFile();
			// ShadowMediaPlayer.MediaInfo(60000, 0) gives each file a 60000 ms duration and no
			// preparation delay, so playback can start in one looper turn.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getFilename()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		// Rebuilds the current playlist so that it holds the new episodes before any search.
		AudioPlaylistManager.getInstance().updatePlaylist();
		WelriFenMediaBrowserService service = Robolectric.buildService(WelriFenMediaBrowserService.class).create().get();
		// the session's binder callback, as the system hands on a controller's playFromSearch (Robolectric dispatches none)
		ISessionCallback session = ReflectionHelpers.getField(MediaSessionManager.getInstance(service).getMediaSession(), "mCbStub");
		MediaPlayerController player = MediaPlayerController.instance();

		// "garden" matches "Garden talk.mp3" regardless of letter case, and that episode starts
		// playing.
		session.onPlayFromSearch("com.google.android.projection.gearhead", 0, 0, "garden", null);
		AppStart.idle();
		assertEquals("Garden talk.mp3", player.getCurrentItem().getTitle());
		assertEquals(MediaPlayerController.PlayState.PLAYING, player.getState());
		player.pause();
		// The misspelled "mornnig" still picks "Morning news.mp3".
		session.onPlayFromSearch("com.google.android.projection.gearhead", 0, 0, "mornnig", null);
		AppStart.idle();
		assertEquals("Morning news.mp3", player.getCurrentItem().getTitle());
		player.pause();
		// nothing matches: the paused episode resumes
		session.onPlayFromSearch("com.google.android.projection.gearhead", 0, 0, "xylophone", null);
		AppStart.idle();
		assertEquals("Morning news.mp3", player.getCurrentItem().getTitle());
		assertEquals(MediaPlayerController.PlayState.PLAYING, player.getState());
		// Stops playback and restores the preference set at the start.
		player.stop();
		AppStart.setPreference("media_player_marshmallow_player_enabled", false);
	}
}
