package com.welrifen.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.activity.nowplaying.NowPlayingActivity;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.actions.ItemActionsDefault;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.mediaplayer.video.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 40-47 (playback) from their controls: the mini-player and the now-playing screen, with the
 * episodes of a feed served on 127.0.0.1 and their files on storage, played by Android's
 * MediaPlayer (the "Marshmallow player" setting) under Robolectric's ShadowMediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerJobsTest.ShadowParamsMediaPlayer.class, PlayerJobsTest.ShadowNamedWifiLock.class})
public class PlayerJobsTest {

	/** Robolectric's MediaPlayer leaves the native playback params out; this one keeps them. */
	@Implements(MediaPlayer.class)
	public static class ShadowParamsMediaPlayer extends ShadowMediaPlayer {
		private PlaybackParams params = new PlaybackParams();

		@Implementation
		protected PlaybackParams getPlaybackParams() {
			return params;
		}

		@Implementation
		protected void setPlaybackParams(PlaybackParams params) {
			this.params = params;
		}
	}

	/** Robolectric's WifiLock has no binder, so its toString (logged by the feed update) fails. */
	@Implements(WifiManager.WifiLock.class)
	public static class ShadowNamedWifiLock extends ShadowWifiManager.ShadowWifiLock {
		@Implementation
		public String toString() {
			return "WifiLock";
		}
	}

	private static final int DURATION = 60000;
	/** The app, its feed server and its episodes live for the whole run, as its statics do. */
	private static HttpServer server;
	private static Channel channel;
	private final List<Item> episodes = new ArrayList<>();
	private Application app;
	private ActivityController<ChannelListActivity> main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(ChannelListActivity.class).setup();
		waitFor(RssManager::isInitialized);
		// the settings, as the settings screen leaves them
		PreferenceManager.getDefaultSharedPreferences(RssManager.getContext()).edit()
				.putBoolean("media_player_marshmallow_player_enabled", true)
				.putString("media_player_video_player", "0")
				.putString("media_player_video_orientation", String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE))
				.commit();
		RssManager.configureFromPreferences();
		if (server == null) {
			subscribe();
		}
		mpc().stop();
		for (Item item : channel.getItems()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getFilename()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
			item.setPlayPosition(0);
			RssManager.setConsumed(item, Item.ConsumedStates.NEW, false);
		}
		// the audio playlist in its play order, then the video
		for (Item item : AudioPlaylistManager.getInstance().updatePlaylist().getItems()) {
			if (item.getChannel() == channel) {
				episodes.add(item);
			}
		}
		episodes.add(RssManager.findItem("Episode 3"));
		assertEquals(3, episodes.size());
		// the episode the player shows, as after pressing it in the list
		mpc().setCurrentItem(episodes.get(0));
	}

	/** Subscribes to a feed served on 127.0.0.1 and puts its episodes' files on storage. */
	private void subscribe() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.xml", exchange -> {
			byte[] body = rss().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		channel = new Channel(base() + "/feed.xml");
		RssManager.createChannel(channel, app, false, false);
		waitFor(() -> channel.getItems().size() == 3);
		for (Item item : channel.getItems()) {
			File file = new File(item.getFilename());
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(new byte[1000]);
			}
		}
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private String rss() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Player feed</title>");
		for (int i = 1; i <= 3; i++) {
			String type = i == 3 ? "video/mp4" : "audio/mpeg";
			String ext = i == 3 ? ".mp4" : ".mp3";
			sb.append("<item><title>Episode ").append(i).append("</title><guid>ep").append(i)
					.append("</guid><pubDate>0").append(i).append(" Jan 2024 08:00:00 GMT</pubDate><enclosure url=\"")
					.append(base()).append("/media/ep").append(i).append(ext).append("\" length=\"1000\" type=\"").append(type).append("\"/></item>");
		}
		return sb.append("</channel></rss>").toString();
	}

	private void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			}
			idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MediaPlayerController mpc() {
		return MediaPlayerController.instance();
	}

	private ShadowMediaPlayer shadowPlayer() {
		return shadowOf((MediaPlayer) mpc().getMediaPlayer());
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private NowPlayingActivity nowPlaying() {
		return Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
	}

	/** Picks the row with this title in the MaterialDialog list shown last. */
	private void choose(String title) {
		ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((SimpleMenuRow) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void miniPlayerPlaysAndPausesDownloadedEpisode() {
		click(main.get(), R.id.ImageButtonPlayOrPause);
		assertEquals(MediaPlayerController.PlayState.PLAYING, mpc().getState());
		assertEquals(episodes.get(0), mpc().getCurrentItem());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer().getState());

		click(main.get(), R.id.ImageButtonPlayOrPause);
		assertEquals(MediaPlayerController.PlayState.PAUSED, mpc().getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowPlayer().getState());
	}

	@Test
	public void seekBarAndFastForwardMoveThePosition() {
		click(main.get(), R.id.ImageButtonPlayOrPause);
		SeekBar seekBar = main.get().findViewById(R.id.MediaPlayerProgressBar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onProgressChanged(seekBar, 50, true);
		listener.onStopTrackingTouch(seekBar);
		idle();
		assertEquals(DURATION / 2, shadowPlayer().getCurrentPositionRaw());

		click(main.get(), R.id.ImageButtonFastForward);
		assertEquals(DURATION / 2 + MediaPlayerController.getMediaPlayerSkipSeconds() * 1000, shadowPlayer().getCurrentPositionRaw());
	}

	@Test
	public void autoPlayPlaysNextPlaylistEpisodeOnCompletion() {
		NowPlayingActivity screen = nowPlaying();
		if (!mpc().isAutoPlay()) {
			click(screen, R.id.ImageViewAutoPlay);
		}
		assertTrue(mpc().isAutoPlay());
		click(screen, R.id.ImageButtonPlayOrPause);
		assertEquals(episodes.get(0), mpc().getCurrentItem());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 1000));
		assertEquals(episodes.get(1), mpc().getCurrentItem());
		assertEquals(MediaPlayerController.PlayState.PLAYING, mpc().getState());
	}

	@Test
	public void sleepTimerPausesPlayback() throws Exception {
		NowPlayingActivity screen = nowPlaying();
		click(screen, R.id.ImageButtonPlayOrPause);
		click(screen, R.id.imageButtonSleepTimer);
		choose("5 minutes");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(5 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
		assertEquals(MediaPlayerController.PlayState.PLAYING, mpc().getState());
		alarm.operation.send();
		idle();
		assertEquals(MediaPlayerController.PlayState.PAUSED, mpc().getState());
	}

	@Test
	public void chosenSpeedReachesThePlayer() {
		NowPlayingActivity screen = nowPlaying();
		click(screen, R.id.ImageButtonPlayOrPause);
		click(screen, R.id.buttonVariableSpeed);
		choose("1.5x");
		assertEquals(1.5f, ((MediaPlayer) mpc().getMediaPlayer()).getPlaybackParams().getSpeed(), 0.001f);
	}

	@Test
	public void videoEpisodePlaysInVideoViewActivity() {
		Item video = episodes.get(2);
		ItemActionsDefault.executeDefaultMediaAction(video, main.get());
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());

		VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, started).setup().get();
		VideoView videoView = (VideoView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView shadowVideo = shadowOf(videoView);
		assertEquals(video.getFilename(), shadowVideo.getVideoPath());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(VideoViewActivity.isActive());
	}

	@Test
	public void headsetButtonTogglesPlay() {
		pressHeadsetButton();
		assertEquals(MediaPlayerController.PlayState.PLAYING, mpc().getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pressHeadsetButton();
		assertEquals(MediaPlayerController.PlayState.PAUSED, mpc().getState());
	}

	private void pressHeadsetButton() {
		long now = SystemClock.uptimeMillis();
		KeyEvent press = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_KEY_EVENT, press));
		idle();
	}
}
