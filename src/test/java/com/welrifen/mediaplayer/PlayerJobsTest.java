/*
 * Drives playback through the app's own controls in a Robolectric sandbox. setUp starts the app,
 * turns on the settings for Android's MediaPlayer and the built-in video player, serves a feed
 * picture from a local HTTP server and gives each of three local episodes a 60-second length in
 * ShadowMediaPlayer. It records the episodes in the audio playlist's order followed by the video
 * and makes the first one current, so every test starts from the same item. Each test clicks views
 * or sends broadcasts, lets the main looper run, and checks the controller's state, the shadow
 * player's state or position, or the broadcasts and alarms it left. tearDown stops playback, turns
 * the settings off and stops the server.
 */
package com.welrifen.mediaplayer;

import static com.welrifen.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.activity.nowplaying.NowPlayingActivity;
import com.welrifen.AppStart;
import com.welrifen.activity.playlist.audio.AudioPlaylistConfig;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.actions.ItemActionsDefault;
import com.welrifen.mediaplayer.video.VideoViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Playback from its controls: the mini-player and the now-playing screen, with
 * downloaded episodes played by Android's MediaPlayer (the "Marshmallow player" setting) under
 * Robolectric's ShadowMediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerJobsTest.ShadowParamsMediaPlayer.class)
public class PlayerJobsTest {

	/** Robolectric's MediaPlayer leaves the native playback params out; this one keeps them. */
	@Implements(MediaPlayer.class)
	public static class ShadowParamsMediaPlayer extends ShadowMediaPlayer {
		/**
		 * Starts as a fresh PlaybackParams so getPlaybackParams has an object to return before any
		 * speed has been set.
		 */
		private PlaybackParams params = new PlaybackParams();

		@Implementation
		protected PlaybackParams getPlaybackParams() {
			return params;
		}

		/**
		 * Keeps the caller's object as given, so the speed test reads back exactly what the
		 * controller passed in.
		 */
		@Implementation
		protected void setPlaybackParams(PlaybackParams params) {
			this.params = params;
		}
	}

	/**
	 * Length in milliseconds given to every episode. The seek test expects progress 50 to land on
	 * half of it (30000 ms), and the auto-play test idles one second past it so that completion
	 * has happened.
	 */
	private static final int DURATION = 60000;
	/**
	 * Filled in setUp with this feed's audio items in the default playlist's order and then its
	 * video. Index 0 plays first, 1 follows on auto-play, and 2 is the video.
	 */
	private final List<Item> episodes = new ArrayList<>();
	private Application app;
	private ChannelListActivity main;
	private HttpServer server;
	/**
	 * Address of the cover served by this test's server. nowPlaying() waits until the picture
	 * view's tag equals it.
	 */
	private String imageUrl;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main = AppStart.start();
		// The player settings are turned on before any episode is made current, and tearDown calls
		// the same helper with false.
		settings(true);
		Channel channel = AppStart.localFeed("Player feed", "got one.mp3", "got two.mp3", "got three.mp4");
		// the feed's picture, a small PNG
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 16x16 RGB image, encoded as PNG in memory. Its byte count becomes the response length.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		server = AppStart.server();
		// Every request for the cover gets the same bytes with status 200 and that length. The
		// exchange is then closed so the client sees the end of the body.
		server.createContext("/cover.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
		channel.getImage().setImageUrl(imageUrl);
		for (Item item : channel.getItems()) {
			// Registers the file path with ShadowMediaPlayer: 60000 ms long with a preparation
			// delay of 0. Without an entry the shadow player has no media info for that source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getFilename()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
			// Resets every episode's consumed state to NEW before the playlist is read.
			RssManager.setConsumed(item, Item.ConsumedStates.NEW, false);
		}
		// Stops the controller before the playlist is built and an item is made current.
		mpc().stop();
		// the audio tab's default playlist, in its play order, then the video
		AudioPlaylistManager.getInstance().switchPlaylist(new AudioPlaylistConfig().getId());
		// Keeps only this feed's items, in the order updatePlaylist returns them. Items of other
		// feeds are skipped by reference comparison.
		for (Item item : AudioPlaylistManager.getInstance().updatePlaylist().getItems()) {
			if (item.getChannel() == channel) {
				episodes.add(item);
			}
		}
		// The video is appended after the audio items; the size check below fails setUp unless
		// three episodes were collected.
		for (Item item : channel.getItems()) {
			if (item.getType() == Item.ItemTypes.VIDEO) {
				episodes.add(item);
			}
		}
		assertEquals(3, episodes.size());
		// the episode the player shows, as after pressing it in the list
		mpc().setCurrentItem(episodes.get(0));
	}

	@After
	public void tearDown() {
		// Stops playback before the settings are reset and the cover server goes away.
		mpc().stop();
		settings(false);
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	/** Android's own player ("Marshmallow player") and the built-in video player, as the settings screen leaves them. */
	private static void settings(boolean on) {
		// commit writes synchronously, so the values are stored before configureFromPreferences
		// reads them. With on true the video player is "0" and the orientation is landscape; with
		// false they are "999" and -1.
		PreferenceManager.getDefaultSharedPreferences(RssManager.getContext()).edit()
				.putBoolean("media_player_marshmallow_player_enabled", on)
				.putString("media_player_video_player", on ? "0" : "999")
				.putString("media_player_video_orientation", String.valueOf(on ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : -1))
				.commit();
		RssManager.configureFromPreferences();
	}

	private static MediaPlayerController mpc() {
		return MediaPlayerController.instance();
	}

	private ShadowMediaPlayer shadowPlayer() {
		// The cast assumes the controller holds an android MediaPlayer, which the tests expect
		// once setUp's settings are applied.
		return shadowOf((MediaPlayer) mpc().getMediaPlayer());
	}

	private void click(Activity activity, int id) {
		// Each click is followed by idle(), so the caller asserts on the state after the click has
		// been handled.
		activity.findViewById(id).performClick();
		idle();
	}

	/** The now-playing screen, opened by the mini-player's thumbnail; it shows the feed's picture. */
	private NowPlayingActivity nowPlaying() {
		click(main, R.id.ImageButtonNowPlaying);
		NowPlayingActivity screen = AppStart.next(main);
		ImageView picture = screen.findViewById(R.id.imageViewNowPlaying);
		// The picture arrives asynchronously. Waiting for the tag to match the cover URL ensures
		// the drawable checked next is this feed's image.
		AppStart.waitFor(() -> imageUrl.equals(picture.getTag()));
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		return screen;
	}

	@Test
	public void miniPlayerPlaysAndPausesDownloadedEpisode() {
		click(main, R.id.ImageButtonPlayOrPause);
		assertEquals(MediaPlayerController.PlayState.PLAYING, mpc().getState());
		assertEquals(episodes.get(0), mpc().getCurrentItem());
		// Checks the shadow as well as the controller, so PLAYING must have reached the
		// MediaPlayer calls and not only the controller's state.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer().getState());
		assertTrue(playingSentToBluetooth());

		click(main, R.id.ImageButtonPlayOrPause);
		assertEquals(MediaPlayerController.PlayState.PAUSED, mpc().getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowPlayer().getState());
		assertFalse(playingSentToBluetooth());
	}

	/** The "playing" extra of the last play state broadcast for Bluetooth devices. */
	private boolean playingSentToBluetooth() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks back from the newest broadcast, so the first match is the latest play state.
		// Broadcasts with other actions are skipped.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("com.android.music.playstatechanged".equals(sent.get(i).getAction())) {
				return sent.get(i).getBooleanExtra("playing", false);
			}
		}
		// Having no such broadcast fails the test instead of reading as "not playing".
		throw new AssertionError("no play state broadcast");
	}

	@Test
	public void seekBarAndFastForwardMoveThePosition() {
		click(main, R.id.ImageButtonPlayOrPause);
		SeekBar seekBar = main.findViewById(R.id.MediaPlayerProgressBar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// Simulates a drag by calling the listener directly: a change to 50 marked as coming from
		// the user, then the release.
		listener.onProgressChanged(seekBar, 50, true);
		listener.onStopTrackingTouch(seekBar);
		idle();
		// Half of 60000 is 30000 ms, with 500 ms allowed either way.
		assertEquals(DURATION / 2, shadowPlayer().getCurrentPositionRaw(), 500);

		click(main, R.id.ImageButtonFastForward);
		// Fast forward adds the skip setting times 1000 to the seek position; for example, a
		// 10-second skip gives 30000 + 10000 = 40000 ms.
		assertEquals(DURATION / 2 + MediaPlayerController.getMediaPlayerSkipSeconds() * 1000, shadowPlayer().getCurrentPositionRaw(), 500);
	}

	@Test
	public void autoPlayPlaysNextPlaylistEpisodeOnCompletion() {
		NowPlayingActivity screen = nowPlaying();
		// Auto-play is toggled only when it is off, so the test holds whatever the stored setting
		// was.
		if (!mpc().isAutoPlay()) {
			click(screen, R.id.ImageViewAutoPlay);
		}
		assertTrue(mpc().isAutoPlay());
		click(screen, R.id.ImageButtonPlayOrPause);
		assertEquals(episodes.get(0), mpc().getCurrentItem());

		// Advancing the main looper 61 seconds, one past the length, lets the first episode
		// complete so the controller can move to the second one in the playlist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 1000));
		assertEquals(episodes.get(1), mpc().getCurrentItem());
		assertEquals(MediaPlayerController.PlayState.PLAYING, mpc().getState());
	}

	@Test
	public void sleepTimerPausesPlayback() throws Exception {
		NowPlayingActivity screen = nowPlaying();
		click(screen, R.id.ImageButtonPlayOrPause);
		click(screen, R.id.imageButtonSleepTimer);
		AppStart.pick(AppStart.dialog(), "5 minutes");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm should be due 300000 ms from now, within 5 seconds.
		assertEquals(5 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
		assertEquals(MediaPlayerController.PlayState.PLAYING, mpc().getState());
		// The shadow alarm manager only records alarms, so the test fires the alarm's
		// PendingIntent by hand.
		alarm.operation.send();
		idle();
		assertEquals(MediaPlayerController.PlayState.PAUSED, mpc().getState());
	}

	@Test
	public void chosenSpeedReachesThePlayer() {
		NowPlayingActivity screen = nowPlaying();
		click(screen, R.id.ImageButtonPlayOrPause);
		click(screen, R.id.buttonVariableSpeed);
		AppStart.pick(AppStart.dialog(), "1.5x");
		// Reads back through ShadowParamsMediaPlayer, which returns the PlaybackParams the
		// controller set.
		assertEquals(1.5f, ((MediaPlayer) mpc().getMediaPlayer()).getPlaybackParams().getSpeed(), 0.001f);
	}

	@Test
	public void videoEpisodePlaysInVideoViewActivity() {
		Item video = episodes.get(2);
		// The default action for the video item is expected to start VideoViewActivity instead of
		// playing through the controller.
		ItemActionsDefault.executeDefaultMediaAction(video, main);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());

		VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, started).setup().get();
		// Takes the first child of the content frame as the VideoView, since it is the view the
		// activity placed there.
		VideoView videoView = (VideoView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView shadowVideo = shadowOf(videoView);
		assertEquals(video.getFilename(), shadowVideo.getVideoPath());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		// Landscape matches the orientation value written by settings(true).
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(VideoViewActivity.isActive());
	}

	@Test
	public void headsetButtonTogglesPlay() {
		pressHeadsetButton();
		assertEquals(MediaPlayerController.PlayState.PLAYING, mpc().getState());
		// One second separates the presses so the second is not treated as a repeat;
		// HeadsetButtonsJobTest shows that presses within 500 ms are ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pressHeadsetButton();
		assertEquals(MediaPlayerController.PlayState.PAUSED, mpc().getState());
	}

	private void pressHeadsetButton() {
		// Down time and event time both come from the uptime clock, which idleFor advances.
		long now = SystemClock.uptimeMillis();
		KeyEvent press = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0);
		// setPackage limits delivery of the media-button intent to this app's receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_KEY_EVENT, press));
		idle();
	}
}
