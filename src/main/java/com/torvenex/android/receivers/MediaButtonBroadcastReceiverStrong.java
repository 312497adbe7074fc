/*
 * Inherits all media-button handling unchanged from MediaButtonBroadcastReceiver.
 */
package com.torvenex.android.receivers;

public class MediaButtonBroadcastReceiverStrong extends MediaButtonBroadcastReceiver {

}
