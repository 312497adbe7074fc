package com.torvenex.android.receivers.mediabutton;

/**
 * Same behaviour as MediaButtonBroadcastReceiver, declared as a separate receiver class.
 */
public class MediaButtonBroadcastReceiverStrong extends MediaButtonBroadcastReceiver {

}
