/*
 * Background thread that sleeps for a given number of seconds and then passes one notification to
 * ForegroundService.releaseForegroundNotification, so a foreground hold ends after a delay.
 */
package com.welrifen.util.notification;

import com.welrifen.util.LOG;

class DelayedForegroundNotificationReleaser extends Thread {

    private int delaySeconds;
    private ForegroundService service;
    private INotificationData notification;

	DelayedForegroundNotificationReleaser(int delaySeconds,
			ForegroundService service,
			INotificationData foregroundNotification) {
		this.delaySeconds = delaySeconds;
		this.service = service;
		this.notification = foregroundNotification;
	}
	
    @Override
    public void run() {
        try {
        	Thread.sleep(delaySeconds * 1000);
        	LOG.i(this, "Releasing ForegroundNotification: " + notification.getDescription());
        } catch (InterruptedException e) {
        	LOG.w(this, "Interrupted");
        } finally {
			// This is in finally so the release still happens when the sleep is interrupted;
			// without it the notification would stay in the service's set.
			service.releaseForegroundNotification(notification);        	
        }
    }

}
