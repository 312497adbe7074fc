package com.welrifen.util.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Content for a foreground notification; one instance is one entry in the service's foreground
 * set.
 */
public interface INotificationData {
	
	/**
	 * Shared text for implementations with no more specific description.
	 */
	public static final String WELRIFEN_IS_BUSY = "WelriFen is busy";
	
	public int getIconResourceId();
	public String getTitle();
	public String getDescription();
	public RemoteViews getContentViews();
	
	/**
	 * A version of the content view to be used in API-16 and up
	 */
	public RemoteViews getContentViewsBig();
	public PendingIntent getPendingIntent(Context context);
	/**
	 * Called on every periodic refresh so implementations can update progress or text.
	 */
	public void updateNotification(NotificationCompat.Builder builder);
}
