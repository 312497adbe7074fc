package com.welrifen.util.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;

import java.util.HashSet;

/**
 * Holds the set of active foreground requests and keeps the service in the foreground while any
 * exist or while the always-on setting is chosen.
 */
public class ForegroundService extends Service {
	
	public static final int NOTIFICATION_WHEN_IN_USE = 1;
	public static final int NOTIFICATION_ALWAYS = 2; // always on

	
	/**
	 * A set, so acquiring the same object twice counts once, and one release removes it. Threads
	 * share it (delayed releases, downloads, the refresh handler), so it is used only under this
	 * service's lock.
	 */
	private HashSet<INotificationData> foregroundNotifications = new HashSet<INotificationData>();
	private int foregroundNotification = NOTIFICATION_WHEN_IN_USE;
	
	private NotificationUpdater notificationUpdater;
	
	public ForegroundService() {
		notificationUpdater =  new NotificationUpdater(this);
	}
	

    /**
     * Set the configured foreground notification type
     */
	public void setForegroundNotification(int foregroundNotification) {
		// Takes effect only on the next acquire or release, because nothing recalculates
		// foreground state here.
		this.foregroundNotification = foregroundNotification;
	}
	
	/**
	 * Add an object that will override the default user-configured foregrounding
	 * If you do this, you are responsible for removing it when you need to.
	 */
	public synchronized void acquireForegroundNotification(INotificationData notification) {
		foregroundNotifications.add(notification);
		// The updater is started before going foreground so the shown notification keeps being
		// refreshed.
		notificationUpdater.checkUpdateHandlerIsRunning();
		setForegroundAndLog();
	}
	
	/**
	 * Remove an object from the forground list
	 * @param notification
	 */
	public synchronized void releaseForegroundNotification(INotificationData notification) {
		foregroundNotifications.remove(notification);		
		setForegroundAndLog();

		// The updater stops only when no requests remain; with the always-on setting the service
		// stays foreground with a static notification.
		if (foregroundNotifications.size() == 0) {
			notificationUpdater.checkUpdateHandlerIsNotRunning();		
		}
	}
	
	/**
	 * Release the given foreground notification after the specified number of seconds
	 * @param seconds
	 * @param foregroundNotification
	 */
	public void releaseForegroundNotificationDelayed(int seconds, INotificationData foregroundNotification) {
		// One new thread per call; callers must not release the same object elsewhere too, though
		// a double release only recalculates state.
		DelayedForegroundNotificationReleaser dkar = new DelayedForegroundNotificationReleaser(seconds, this, foregroundNotification);
		dkar.start();
	}
		
	private void setForegroundAndLog() {
		
		// Foreground when the always-on setting is chosen or at least one request is held.
		boolean foreground = (foregroundNotification == NOTIFICATION_ALWAYS) || (getForegroundNotificationCount() > 0);
		
		LogEvent le = new LogEvent(this, "ForegroundNotificationCount: " + getForegroundNotificationCount() + " - " + foregroundNotifications.toString() + " fg: " + foreground); 
		
		try {
			if (foreground) {
				
				INotificationData foregroundNotification = null;
				// Always-on with no requests shows a placeholder keep-alive notification.
				if (foregroundNotifications.size() == 0) {
					foregroundNotification = new PreferenceForegroundNotificationData();
				} else {
					foregroundNotification = getFirstForegroundNotification();
				}
				NotificationUtil.notifiyForeground(this, NotificationUtil.NOTIFICATION_FOREGROUND, foregroundNotification);
			} else {
				NotificationUtil.cancelForeground(this);
			}
		} catch (Exception e) {
			LOG.e(this, "Error setting foreground", e);
		}
		
		le.finish();	
	}
	
	/**
	 * Priority order: the media player first, then the download thread, then the download queue,
	 * then any other request.
	 */
	synchronized INotificationData getFirstForegroundNotification() {
		INotificationData result = null;
		if (foregroundNotifications.size() == 0) {
			result = null;
		} else if (foregroundNotifications.contains(MediaPlayerController.instance().getNotification())) {
			result = MediaPlayerController.instance().getNotification();
		} else if (foregroundNotifications.contains(DownloadQueue.getInstance().getDownloadThread().getNotification())) {
			result = DownloadQueue.getInstance().getDownloadThread().getNotification();
		} else if (foregroundNotifications.contains(DownloadQueue.getInstance().getNotificationData())) {
			result = DownloadQueue.getInstance().getNotificationData();
		} else {
			// HashSet order is unspecified, so which remaining request is shown is arbitrary.
			result = foregroundNotifications.iterator().next();
		}
		return result;
	}

	private int getForegroundNotificationCount() {
		return foregroundNotifications.size();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
