package com.welrifen.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;
import com.welrifen.util.Sleeper;
import com.welrifen.util.notification.ForegroundService;

/**
 * The main service: starts the app's core (RssManager) and carries out the actions the widget,
 * the notification buttons, the headset and the update alarm send it.
 */
public class WelriFenService extends ForegroundService {

	public static final String ACTION_TOGGLE_PAUSE = "com.torvenex.android.welrifen.togglepause";
	public static final String ACTION_REWIND = "com.torvenex.android.welrifen.rewind";
	public static final String ACTION_FAST_FORWARD = "com.torvenex.android.welrifen.fastforward";
	public static final String ACTION_NEXT_ITEM = "com.torvenex.android.welrifen.nextitem";
	public static final String ACTION_REFRESH_CHANNELS = "com.torvenex.android.welrifen.refresh_channels";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as after a sticky restart, counts as not started by a human and carries
		// no action.
		boolean startedByHuman = intent != null && intent.getBooleanExtra("started_by_human", false);
		final String action = intent == null ? null : intent.getAction();
		LOG.i(this, "onStartCommand: " + action + " started_by_human: " + startedByHuman);

		// Also when already initialized: start() then skips the loading and tells the waiting
		// ServiceStartedListener (ChannelListActivity, the media browser) that the core is up
		RssManager.start(this, getApplicationContext(), startedByHuman);

		if (action != null) {
			// The action is carried out on the main thread once the core is loaded
			final Handler handler = new Handler(Looper.getMainLooper());
			// Polls every 100 ms off the main thread so onStartCommand returns at once; the wait
			// has no time limit.
			new Thread() {
				@Override
				public void run() {
					while (!RssManager.isInitialized()) {
						Sleeper.sleep(100);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							handleAction(action);
						}
					});
				}
			}.start();
		}
		// After the system kills the service, it restarts it with a null intent.
		return START_STICKY;
	}

	/**
	 * Runs on the main thread once the core is up; unknown actions are only logged.
	 */
	void handleAction(String action) {
		LOG.i(this, "Handling action: " + action);
		MediaPlayerController mpc = MediaPlayerController.instance();
		if (ACTION_TOGGLE_PAUSE.equals(action)) {
			mpc.playOrPauseCurrent();
		} else if (ACTION_REWIND.equals(action)) {
			mpc.rewind();
		} else if (ACTION_FAST_FORWARD.equals(action)) {
			mpc.fastForward();
		} else if (ACTION_NEXT_ITEM.equals(action)) {
			mpc.finishPlay(true);
		} else if (ACTION_REFRESH_CHANNELS.equals(action)) {
			RssManager.refreshChannels(false, null);
		} else {
			LOG.w(this, "Unknown action: " + action);
		}
	}
}
