/*
 * Runs off the UI thread while a cast starts. It posts a please-wait progress dialog to the
 * activity's main looper and registers a cast consumer. It then polls every 500 ms until the
 * consumer sees the remote player reach PLAYING, or the thread is interrupted by the observer or
 * by the failure callback. Every dialog change is posted to the main looper, so progressDialog is
 * only touched there. However the loop ends, the consumer is removed and a dismissal is posted.
 */
package com.welrifen.mediaplayer.chromecast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

public class ChromeCastProgressDialogThread extends Thread {
	
	/**
	 * After 20 seconds without reaching PLAYING, the dialog becomes cancellable and shows a hint
	 * to press back.
	 */
	private static final int CHROMECAST_UNRESPONSIVE_MILLIS = 20000;
	private ProgressDialog progressDialog;
	private Activity activity;
	private VideoCastManager castManager;
	/**
	 * Set when the thread object is constructed, so the unresponsive timer counts from
	 * construction, not from when the dialog appears.
	 */
	private long progressDialogDisplayed = System.currentTimeMillis();
	private boolean hasStartedPlaying = false;

	public ChromeCastProgressDialogThread(Activity activity, VideoCastManager castManager) {
		super();
		this.activity = activity;
		this.castManager = castManager;
	}

	public void run() {
		final LogEvent le = new LogEvent(this, "Starting DialogThread");
		
		try {
			Looper.prepare();
			
			Handler uiHandler = new Handler(activity.getMainLooper());
			uiHandler.post(new Runnable(){
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(activity, "Please wait", "Chatting with Chromecast device...");
					le.append("showing dialog");
				}
	        });
			hasStartedPlaying = false;

			final VideoCastConsumerImpl consumer = new VideoCastConsumerImpl() {
				
				@Override
				public void onRemoteMediaPlayerStatusUpdated() {
					super.onRemoteMediaPlayerStatusUpdated();
					// Only PLAYING ends the wait, so BUFFERING, PAUSED or IDLE updates keep the
					// dialog up.
					int mediaStatus = castManager.getRemoteMediaPlayer().getMediaStatus().getPlayerState();
					LOG.w(ChromeCastMediaPlayer.class, "Status changed: " + ChromeCastHelper.getMediaStatusDescription(mediaStatus));
					if(mediaStatus==MediaStatus.PLAYER_STATE_PLAYING) {
						hasStartedPlaying = true;
						le.append("started playing");
					}
				}
				
				@Override
				public void onFailed(int resourceId, int statusCode) {
					LOG.w(ChromeCastMediaPlayer.class, "Progress dialog error, we should close when this happens:" +  resourceId + " - " + statusCode);
					le.append("onFailed");
					// Called on a cast callback thread rather than the UI thread. The dismissal is
					// posted to the UI thread, and the waiting loop is interrupted.
					dismissDialog();
					ChromeCastProgressDialogThread.this.interrupt();
				}
			};

			try {

				castManager.addVideoCastConsumer(consumer);
				
				// Polls twice a second; an interrupt during sleep jumps to the catch below, which
				// is how both the observer's dismissDialog and onFailed end the wait.
				while(hasStartedPlaying==false) {
					LOG.d(ChromeCastProgressDialogObserver.class, "Waiting for Chromecast player to be PLAYING: " + ChromeCastHelper.getMediaPlayerStatusDescription(castManager));
					maybeShowUnresponsiveMessage();
					Thread.sleep(500);
				}
			}
			catch(InterruptedException e) {
				le.append("interrupted");
			}
			finally {
				// Unregisters the consumer so later status updates do not reach this finished
				// thread.
				castManager.removeVideoCastConsumer(consumer);
			}
		}
		catch(Exception e) {
			LOG.e(ChromeCastProgressDialogObserver.class, "Error waiting for Chromecast to start", e);
		}
		finally {
			// Posts a dismissal even if onFailed already posted one; the null and isShowing check
			// makes the second run do nothing.
			dismissDialog();
			le.finish();
		}
	}


	void maybeShowUnresponsiveMessage() {
		// Once past the limit, this posts on every 500 ms poll, for example at 20.5 s, 21 s and so
		// on, each time reapplying the same cancellable state and message.
		if(System.currentTimeMillis() - progressDialogDisplayed  > CHROMECAST_UNRESPONSIVE_MILLIS) {
			Handler uiHandler = new Handler(activity.getMainLooper());
			uiHandler.post(new Runnable(){
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.setCancelable(true);
						progressDialog.setMessage("Chromecast seems unresponsive, press back to cancel");
					}
				}
	        });	
		}
	}

	/**
	 * progressDialog is set on the UI thread and dismissed there too; the dismissal is posted
	 * after the show, so it runs once the dialog is up.
	 */
	public void dismissDialog() {
		// Can be called from any thread; repeated calls have no further effect because the first
		// one to run nulls progressDialog.
		final LogEvent le = new LogEvent(this, "Dismissing dialog");
		new Handler(activity.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
					le.append("dialog was showing");
				}
				le.finish();
			}
		});
	}
}
