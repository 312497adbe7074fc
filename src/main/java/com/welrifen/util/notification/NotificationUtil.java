/*
 * Builds Android notifications and posts or cancels them. Ongoing notifications come from an
 * INotificationData through configureBuilder followed by setBigContentView. notify posts them
 * through NotificationManager, notifiyForeground hands them to startForeground, and
 * NotificationUpdater repeats the same two steps on each refresh. The string-based notify builds a
 * transient notification with the app icons that goes away when tapped. cancelForeground ends
 * foreground state and removes its notification.
 */
package com.welrifen.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class NotificationUtil {

    /**
     * Used for both startForeground and NotificationUpdater's reposts, so each repost replaces the
     * foreground notification instead of adding a second one.
     */
    public static final int NOTIFICATION_FOREGROUND = 1;
    /**
     * The same id that WelriFenNotifications passes, so all transient notifications overwrite
     * each other.
     */
    public static final int NOTIFICATION_TRANSIENT = 2;
    
    // Need to use a constant here for backward compatibility
    // Notification.VISIBILITY_PUBLIC was only introduced to API 21
    private static final int VISIBILITY_PUBLIC = 1;

    private NotificationUtil() {
    }

    public static void notify(final Context context, final int notificationId, INotificationData notificationData) {
        LOG.i(NotificationUtil.class, "Showing notification:  " + notificationData.getTitle());

        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = configureBuilder(context, notificationData).build();
        setBigContentView(notification, notificationData);

        // The caller's id decides replacement: a later notify with the same id overwrites this
        // notification.
        mNotificationManager.notify(notificationId, notification);
    }

    public static void notify(final Context context, final int notificationId, String title, String text, PendingIntent pendingIntent, String ticker) {
        LOG.i(NotificationUtil.class, "Showing notification:  " + title);

        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationId, buildTransientNotification(context, title, text, pendingIntent, ticker));
    }

    /**
     * Builds with the service as its Context and calls startForeground, which makes the service
     * foreground; calling it again with the same id replaces the shown notification.
     */
    public static void notifiyForeground(final ForegroundService foregroundService, final int notificationId, INotificationData notificationData) {
        LOG.i(NotificationUtil.class, "Showing foreground notification:  " + notificationData.getTitle());
        Notification notification = configureBuilder(foregroundService, notificationData).build();
        setBigContentView(notification, notificationData);
        foregroundService.startForeground(notificationId, notification);
    }

    public static void cancel(final Context context, final int notificationId) {
        LOG.i(NotificationUtil.class, "Cancelling notification");

        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(notificationId);
    }

    public static void cancelForeground(final ForegroundService foregroundService) {
        LOG.i(NotificationUtil.class, "Cancelling foreground notification");
        // Passing true removes the notification as well as ending foreground state.
        foregroundService.stopForeground(true);
    }

    /**
     * Produces an ongoing notification that the user cannot swipe away. setWhen(0) gives it a
     * fixed time, so rebuilding it every 500 ms keeps the same timestamp.
     */
    static NotificationCompat.Builder configureBuilder(final Context context, INotificationData onboardingNotificationData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(onboardingNotificationData.getTitle());
        builder.setContentText(onboardingNotificationData.getDescription());
        builder.setContentIntent(onboardingNotificationData.getPendingIntent(context));
        builder.setOngoing(true);
        builder.setWhen(0);
        builder.setSmallIcon(onboardingNotificationData.getIconResourceId());
        
        // getContentViews may return null, as both keep-alive data classes do; the builder then
        // uses its standard layout with the title, text and icon set above.
        builder.setContent(onboardingNotificationData.getContentViews());
        builder.setVisibility(VISIBILITY_PUBLIC);

        return builder;
    }
    
    static void setBigContentView(Notification notification, INotificationData onboardingNotificationData) {
    	// bigContentView exists only from API 16, so older versions skip this step. A null from
    	// getContentViewsBig leaves no custom expanded view.
    	if (ApiCompatibility.isVersionAtLeast(16)) {
    		notification.bigContentView = onboardingNotificationData.getContentViewsBig();
        }    	
    }

    /**
     * Unlike configureBuilder, this notification is not ongoing, carries the current time and a
     * ticker, and setAutoCancel removes it once tapped.
     */
    private static Notification buildTransientNotification(final Context context, String title, String text, PendingIntent pendingIntent, String ticker) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(ticker);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_application_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.application_icon));

        Notification n = builder.build();

        return n;
    }
}
