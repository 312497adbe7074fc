/*
 * Turns app events into transient status-bar notifications, filtered by static per-type switches
 * that default to on. showNotification decides whether a type is shown and which activity or web
 * page a tap opens. It then posts through NotificationUtil.notify with one shared id, so each new
 * message replaces the last. Taps on an audio-focus message open a help page the first time and
 * the event log after that.
 */
package com.welrifen.util.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrifen.activity.HiddenLaunchDialogActivity;
import com.welrifen.activity.eventlog.EventLogActivity;
import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.util.OneTimeRunner;

public class  WelriFenNotifications {

    public final static int NOTIFICATION_DOWNLOAD_SUCCESS = 0;

    public final static int NOTIFICATION_DOWNLOAD_FAILURE = 1;

    public final static int NOTIFICATION_AUDIO_FOCUS_IS_LOST = 2;

    public final static int NOTIFICATION_AUDIO_ERROR = 3;

    public final static int NOTIFICATION_DIALOG = 4;

    public final static int NOTIFICATION_OTHER = 5;

    /**
     * These static switches are shared by all callers. A false value suppresses the matching type
     * in showNotification, and each one starts as true.
     */
    private static boolean notificationOnDownloadSuccess = true;

    private static boolean notificationOnDownloadFailure = true;

    private static boolean notificationWhenAudioFocusIsLost = true;

    /**
     * Only stored and returned here; showNotification does not read it.
     */
    private static boolean notificationKeepAfterPause = true;

    private WelriFenNotifications() {
    }

    public static void setNotificationOnDownloadFailure(final boolean notificationOnDownloadFailure) {
        WelriFenNotifications.notificationOnDownloadFailure = notificationOnDownloadFailure;
    }

    public static boolean isNotificationOnDownloadFailure() {
        return notificationOnDownloadFailure;
    }

    public static void setNotificationOnDownloadSuccess(final boolean notificationOnDownloadSuccess) {
        WelriFenNotifications.notificationOnDownloadSuccess = notificationOnDownloadSuccess;
    }

    public static boolean isNotificationOnDownloadSuccess() {
        return notificationOnDownloadSuccess;
    }

    public static void setNotificationWhenAudioFocusIsLost(final boolean notificationWhenAudioFocusIsLost) {
        WelriFenNotifications.notificationWhenAudioFocusIsLost = notificationWhenAudioFocusIsLost;
    }

    public static boolean isNotificationWhenAudioFocusIsLost() {
        return notificationWhenAudioFocusIsLost;
    }

    public static void setKeepAfterPause(final boolean notificationKeepAfterPause) {
        WelriFenNotifications.notificationKeepAfterPause = notificationKeepAfterPause;
    }

    public static boolean isNotificationKeepAfterPause() {
        return notificationKeepAfterPause;
    }

    public static void showNotification(final Context context, final String ticker, final String title,
                                        final String text, final int notificationType) {
        // Starts as ignored, so an unknown type, or a known type whose switch is off, posts
        // nothing. Example: NOTIFICATION_DOWNLOAD_FAILURE with its switch false matches no branch
        // and reaches the end still ignored.
        boolean ignoreNotification = true;

        Intent contentIntent = null;

        if ((notificationType == NOTIFICATION_DOWNLOAD_SUCCESS) && isNotificationOnDownloadSuccess()) {
            ignoreNotification = false;
        } else if ((notificationType == NOTIFICATION_DOWNLOAD_FAILURE) && isNotificationOnDownloadFailure()) {
            ignoreNotification = false;
        } else if ((notificationType == NOTIFICATION_AUDIO_FOCUS_IS_LOST) && isNotificationWhenAudioFocusIsLost()) {
            ignoreNotification = false;
            contentIntent = getAudioFocusLostContentIntent(context);
        } else if (notificationType == NOTIFICATION_AUDIO_ERROR) {
            ignoreNotification = false;
            contentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.audio-app.example/AudioPlaybackProblems"));
        } else if (notificationType == NOTIFICATION_DIALOG) {
            ignoreNotification = false;

            // HiddenLaunchDialogActivity.init receives the title and text before the intent is
            // built; the intent itself carries no extras.
            HiddenLaunchDialogActivity.init(title, text);
            contentIntent = new Intent(context, HiddenLaunchDialogActivity.class);
        } else if (notificationType == NOTIFICATION_OTHER) {
            ignoreNotification = false;
        }

        if (!ignoreNotification) {
            // Types without a target of their own, such as download success and failure, open the
            // channel list.
            if (contentIntent == null) {
                contentIntent = new Intent(context, ChannelListActivity.class);
            }

            // Request code 0 with flags 0 for every type, so an equal intent can give back an
            // existing PendingIntent.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, 0);

            NotificationUtil.notify(context, 2, title, text, pendingIntent, ticker);
        }
    }

    private static Intent getAudioFocusLostContentIntent(final Context context) {
        Intent result;

        // The runner keyed by this name holds a one-time mark. The first call marks it and returns
        // the help page intent, and every later call returns the event log intent.
        final OneTimeRunner otc = new OneTimeRunner(context, "CONFIRMATION_LOST_AUDIO_FOCUS");

        if (!otc.hasRun()) {
            otc.markAsRun();

            result = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.audio-app.example/AudioFocus"));
        } else {
            // Help page was already shown once; open the event log instead
            EventLogAdapter.getInstance().init(context);

            // The event log adapter is initialised with the context before the intent for its
            // activity is returned.
            result = new Intent(context, EventLogActivity.class);
        }

        return result;
    }

    private static void addLights(final Notification n) {
        // LIGHTS
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.ledARGB = 0xFF27638C;
        n.ledOnMS = 300;
        n.ledOffMS = 1000;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
    }

}
