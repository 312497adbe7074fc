/*
 * Refreshes the foreground notification on the main thread every 500 ms while any foreground
 * notification is held. init must run first to create the static Handler, because
 * checkUpdateHandlerIsRunning does nothing while the handler is null. ForegroundService starts the
 * loop on acquire and stops it when its set empties. Each message rebuilds the notification from
 * getFirstForegroundNotification and posts it again under the foreground id.
 */
package com.welrifen.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.welrifen.core.Flurry;
import com.welrifen.util.LOG;

public class NotificationUpdater {

	private static Context context;
	private static Handler handler;
	private static boolean running = false;
	private static ForegroundService foregroundService;
	/**
	 * The one message code the handler posts, reposts and removes, so removeMessages cancels any
	 * pending refresh.
	 */
	static int WHAT = 421234123;
	
	public NotificationUpdater(ForegroundService foregroundService) {
		NotificationUpdater.foregroundService = foregroundService;
	}
	
	public static void init(Context c) {
		
		context = c;
		handler = new Handler(Looper.getMainLooper()) {
			
			@Override
			public void handleMessage(Message message) {
				// When the service's set is empty, notificationData is null and nothing is
				// reposted, so the loop stops here.
				if (context != null) {
					INotificationData notificationData = foregroundService.getFirstForegroundNotification();
					if (notificationData != null) {
						NotificationCompat.Builder builder = NotificationUtil.configureBuilder(context, notificationData);
						notificationData.updateNotification(builder);						
						Notification n = builder.build();
						NotificationUtil.setBigContentView(n, notificationData);
						NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						String message2 = "ISSUE_2213 - " + String.valueOf(notificationData.getClass());
						
						try {
							// Posting with the foreground id replaces the content that
							// startForeground showed. An IllegalStateException is logged and
							// reported, and the refresh still reposts.
							mNotificationManager.notify(NotificationUtil.NOTIFICATION_FOREGROUND, n);
						} catch (IllegalStateException e) {
							LOG.w(NotificationUpdater.class, message2, e);
							Flurry.onEvent(message2);							
						}

						// Keep refreshing every 500 ms until stopped
						if (running) {
							sendEmptyMessageDelayed(WHAT, 500);
						} else {
							LOG.w(NotificationUpdater.class, "Not running any more, aborting");
						}
					}
				}
			}
			
		};
	}
	
	synchronized void checkUpdateHandlerIsRunning() {
		if (!running && (handler != null)) {
			LOG.i(this, "Starting handler");
			running = true;
			handler.sendEmptyMessage(WHAT);
		}
	}

	synchronized void checkUpdateHandlerIsNotRunning() {
		if (running) {
			LOG.i(this, "Stopping handler");
			running = false;
			handler.removeMessages(WHAT);
		}
	}

	Handler getHandler() {
		return handler;
	}
	
}
