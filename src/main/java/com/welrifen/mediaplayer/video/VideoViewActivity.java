package com.welrifen.mediaplayer.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welrifen.core.item.Item;
import com.welrifen.util.LOG;

/**
 * The built-in video player: plays the episode handed over by init() in a VideoView.
 */
public class VideoViewActivity extends Activity {

	/**
	 * Static, so init has to be called before the activity starts; cleared by cleanUp.
	 */
	private static Item item = null;
	/**
	 * Read only in onCreate, so a change applies the next time the player opens.
	 */
	private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * True only between onResume and onPause, so it is false while the player is in the
	 * background.
	 */
	private static boolean active = false;

	public static void init(Item item) {
		VideoViewActivity.item = item;
	}

	/**
	 * One of the ActivityInfo.SCREEN_ORIENTATION_* values; -1 leaves it to the device.
	 */
	public static void setOrientation(int orientation) {
		VideoViewActivity.orientation = orientation;
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Only the episode is cleared; orientation and active keep their values.
	 */
	public static void cleanUp() {
		item = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(orientation);

		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		// Without an episode (init not called, or cleanUp ran first) the activity finishes at
		// once.
		if (item == null) {
			finish();
			return;
		}

		LOG.i(this, "Playing video: " + item.getFilename());
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(item.getFilename());
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
	}
}
