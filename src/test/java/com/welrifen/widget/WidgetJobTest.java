/*
 * Drives the podcast app's home-screen widget under Robolectric. An AppWidgetManager shadow
 * redraws the widget views, and a shared media-player shadow plays empty local files given a fixed
 * duration. The tests click views inside the rendered RemoteViews, then run the services those
 * clicks request. After each click they wait until the player controller reaches the expected
 * state or position. Widget views are fetched again after updates, because an update replaces the
 * rendered view. The thumbnail test reads a saved preference before the app is started. The player
 * test uses the app through AppStart.
 */
package com.welrifen.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.torvenex.android.applications.welrifen.v1_0.R;
import com.welrifen.AppStart;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerController.PlayState;
import com.welrifen.mediaplayer.PlayerJobsTest;
import com.welrifen.util.PreferenceUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The home-screen widget's buttons play/pause, fast-forward, rewind and skip through the service, the widget follows the play state, and the notification's close button stops playing. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test runs before the app has started in this process
@Config(shadows = { WidgetJobTest.HomeScreen.class, PlayerJobsTest.ShadowParamsMediaPlayer.class })
public class WidgetJobTest {

	/** The home screen's part, which Robolectric leaves out: an update for the provider redraws each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends the provider-wide update to every widget id of that provider, so getViewFor
			// returns the redrawn layout.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private static MediaPlayerController mpc() {
		return MediaPlayerController.instance();
	}

	private static int position() {
		// Reads the shadow's raw position, which moves when the player seeks.
		return shadowOf((MediaPlayer) mpc().getMediaPlayer()).getCurrentPositionRaw();
	}

	/** Taps a button of the widget as the home screen shows it, then lets Android start the service it asks for. */
	private static void press(View widget, int button) throws Exception {
		widget.findViewById(button).performClick();
		// The click only asks for a service, so the pending service start has to be run and the
		// main looper idled before the player reacts.
		AppStart.runServices();
		AppStart.idle();
	}

	// Its name sorts before widgetButtonsControlThePlayer, so under NAME_ASCENDING it runs first.
	@Test
	public void beforeTheAppStartsTheWidgetShowsTheLastFeedsImageAsAThumbnail() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File image = File.createTempFile("feed", ".png");
		ImageIO.write(new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_RGB), "png", image);
		// The widget takes its thumbnail path from this preference, so it has to be saved before
		// the widget is created.
		PreferenceUtil.savePreference(context, "MEDIA_PLAYER.LAST_FEED_THUMBNAIL_FILENAME", image.getPath());

		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(WelriFenWidgetProvider.class, R.layout.widget));
		// A 1024-pixel-wide source image is expected to appear as a 128-pixel-wide bitmap.
		assertEquals(128, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_feed_thumbnail)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void widgetButtonsControlThePlayer() throws Exception {
		Context context = AppStart.start();
		// Android's own player (the "Marshmallow player" setting), which Robolectric's MediaPlayer plays
		AppStart.setPreference("media_player_marshmallow_player_enabled", true);
		Channel channel = AppStart.feed("Widget feed", "http://127.0.0.1:9", "one.mp3", "two.mp3");
		for (Item item : channel.getItems()) {
			// Empty files are enough here, because the shadow player takes its media details from
			// the registered info rather than the file contents.
			new File(item.getFilename()).getParentFile().mkdirs();
			new File(item.getFilename()).createNewFile();
			// Each file gets a 600000 ms duration and no preparation delay, which leaves room for
			// a skip forward and back.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getFilename()), new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
		mpc().setCurrentItem(channel.getItems().get(0));

		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int id = shadowOf(widgets).createWidget(WelriFenWidgetProvider.class, R.layout.widget);
		View widget = shadowOf(widgets).getViewFor(id);
		press(widget, R.id.widget_button2);
		AppStart.waitFor(() -> mpc().getState() == PlayState.PLAYING);
		// The pause icon is only visible on the view rendered after the service's update.
		widget = shadowOf(widgets).getViewFor(id);
		assertEquals(R.drawable.ic_media_pause_dc, shadowOf(((ImageView) widget.findViewById(R.id.widget_button2)).getDrawable()).getCreatedFromResId());

		press(widget, R.id.widget_button3);
		// A forward skip must move the position to at least the skip length in milliseconds, and
		// the rewind below must bring it back under that.
		AppStart.waitFor(() -> position() >= MediaPlayerController.getMediaPlayerSkipSeconds() * 1000);
		press(widget, R.id.widget_button1);
		AppStart.waitFor(() -> position() < MediaPlayerController.getMediaPlayerSkipSeconds() * 1000);
		press(widget, R.id.widget_button4);
		// Compares by reference, so any item other than the first one counts as a successful skip.
		AppStart.waitFor(() -> mpc().getCurrentItem() != channel.getItems().get(0));
		widget.findViewById(R.id.widget_feed_thumbnail).performClick();
		// Tapping the thumbnail is expected to start ChannelListActivity from the service's
		// application.
		assertEquals(ChannelListActivity.class.getName(), shadowOf(RssManager.getService().getApplication()).getNextStartedActivity().getComponent().getClassName());

		Notification shown = shadowOf(RssManager.getService()).getLastForegroundNotification();
		// The close button lives in the expanded layout of the foreground notification, so that
		// layout is inflated here to click it.
		View notification = shown.bigContentView.apply(context, new FrameLayout(context));
		notification.findViewById(R.id.buttonNotificationClose).performClick();
		AppStart.waitFor(() -> mpc().getState() != PlayState.PLAYING);
	}
}
