/*
 * Reacts to Bluetooth ACL connects and wired headset plug broadcasts, but only once the app is
 * running and only for broadcasts that are not initial sticky ones. A Bluetooth connect notifies
 * observers, then polls the audio manager every 500 ms on a Handler until A2DP is on. Only then
 * does it mark the headset plugged, record the connect time and try to start playback. A wired
 * plug does the same at once. playAudio applies the wired or Bluetooth play preference and the
 * call state before resuming a paused or stopped player.
 */
package com.welrifen.mediaplayer.headset;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.welrifen.core.CallStateListener;
import com.welrifen.core.RssManager;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observers;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;

public class HeadsetPlugBroadcastReceiver extends BroadcastReceiver implements Constants {
    protected static final int CONNECT_TYPE_WIRED = 0;
    protected static final int CONNECT_TYPE_BLUETOOTH = 1;
    public static final int HEADSET_PLUG_PLAY_AUDIO_DISABLED = 0;
    public static final int HEADSET_PLUG_PLAY_AUDIO_WIRED_OR_BLUETOOTH = 1;
    public static final int HEADSET_PLUG_PLAY_AUDIO_WIRED = 2;
    public static final int HEADSET_PLUG_PLAY_AUDIO_BLUETOOTH = 3;
    private static final int BLUETOOTH_CONNECT_WHAT = 434112;
    /**
     * Holds one of the four HEADSET_PLUG_PLAY_AUDIO values. It starts disabled, so no connect
     * resumes playback until setHeadsetPlugPlayAudio is called.
     */
    private static int headsetPlugPlayAudio = HEADSET_PLUG_PLAY_AUDIO_DISABLED;;
    private static Observers<BaseEvent<?>> observers = new Observers<BaseEvent<?>>("HeadsetPlug");

    /**
     * Set only in respondToBluetoothConnect. HeadsetButtonEventHandler reads it to ignore button
     * presses just after a Bluetooth connect.
     */
    private static long lastBluetoothConnect = 0;

    public static Observers<BaseEvent<?>> getObservers() {
        return observers;
    }

    public static void setHeadsetPlugPlayAudio(int  headsetPlugPlayAudio) {
        HeadsetPlugBroadcastReceiver.headsetPlugPlayAudio = headsetPlugPlayAudio;
    }

    public static long getMillisSinceLastBluetoothConnect() {
        return System.currentTimeMillis() - lastBluetoothConnect;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        logHeadsetConnect(intent);

        if (!isRssManagerInitialized()) { // Don't bother doing anything if app hasn't been started.
            LOG.i(this, "Application is not started, ignoring headset connect");
            return;
        }

        // This check comes after logHeadsetConnect, so sticky broadcasts still appear in the log.
        if (isInitialStickyBroadcast()) {
            LOG.i(this, "Ignoring sticky broadcast");
            return;
        }

        if (intent.getAction().equals(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)) {
            LOG.i(this, "Bluetooth device connected");

            // The device name is sent to observers before A2DP is known to be on.
            final BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getExtras().get(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
            observers.notifyObservers(new HeadsetEvent(HeadsetEvent.EventType.CONNECT, bluetoothDevice.getName()));

            // Poll until A2DP is on before responding to the connect
            new Handler() {
                // Counts retries for this connect only; each broadcast creates its own handler.
                private int counter = 0;

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    boolean connected = false;
                    // Polling starts immediately and retries up to 60 times at 500 ms intervals,
                    // so it gives up after about 30 seconds. After that, nothing marks the headset
                    // plugged or starts playback for this connect.
                    if (AndroidUtil.getAudioManager(context).isBluetoothA2dpOn()) {
                        connected = true;
                    } else {
                        int maxRetries = 60;
                        if (counter < maxRetries) {
                            LOG.i(HeadsetPlugBroadcastReceiver.this, "Waiting for headset A2DP connection, retry: " + counter + " of " + maxRetries);
                            counter++;
                            sendEmptyMessageDelayed(BLUETOOTH_CONNECT_WHAT, 500);
                        }
                    }
                    if (connected) {
                        HeadsetState.setState(HeadsetState.ConnectedState.PLUGGED);
                        respondToBluetoothConnect(context);
                    }
                }
            }.sendEmptyMessage(BLUETOOTH_CONNECT_WHAT);

        } else if (intent.getAction().equals(android.content.Intent.ACTION_HEADSET_PLUG)) {
            // Only the plug value is acted on; an unplug broadcast passes through without any
            // action here.
            int state = intent.getExtras().getInt("state");
            if (state == HeadsetState.HEADSET_PLUG) {
                observers.notifyObservers(new HeadsetEvent(HeadsetEvent.EventType.CONNECT, "Wired headset connected"));
                HeadsetState.setState(HeadsetState.ConnectedState.PLUGGED);
                HeadsetPlugLauncher.prepareConnectScreen(context);
                playAudio(context, CONNECT_TYPE_WIRED);
            }
        }
    }

    void respondToBluetoothConnect(Context context) {
        lastBluetoothConnect = System.currentTimeMillis();
        HeadsetPlugLauncher.prepareConnectScreen(context);
        playAudio(context, CONNECT_TYPE_BLUETOOTH);
    }

    /**
     * Builds one log line from the action, the state extra when extras exist, and the sticky flag.
     */
    private Bundle logHeadsetConnect(Intent intent) {
        String pluggedInString = "Headset plugged in event: ";
        pluggedInString += "[action: " + intent.getAction() + "]";

        Bundle extras = intent.getExtras();
        if (extras != null) {
            pluggedInString += "[state: " + extras.getInt("state") + "]";
        }

        pluggedInString += "[Sticky: " + isInitialStickyBroadcast() + "]";

        LOG.i(this, pluggedInString);

        return extras;
    }

    protected boolean playAudio(Context context, int connectType) {
        boolean played = false;

        // Checks run in order and the first match decides. A WIRED preference with a Bluetooth
        // connect stops at the second branch, while WIRED_OR_BLUETOOTH passes both type checks.
        // Returns true only when togglePlayPause was reached.
        if (headsetPlugPlayAudio == HEADSET_PLUG_PLAY_AUDIO_DISABLED) {
            LOG.i(this, "Headset connect play audio is disabled");
        } else if (headsetPlugPlayAudio == HEADSET_PLUG_PLAY_AUDIO_WIRED && connectType == CONNECT_TYPE_BLUETOOTH) {
            LOG.i(this, "Headset connect via bluetooth but preference is wired only");
        } else if (headsetPlugPlayAudio == HEADSET_PLUG_PLAY_AUDIO_BLUETOOTH && connectType == CONNECT_TYPE_WIRED) {
            LOG.i(this, "Headset connect via wired but preference is bluetooth only");
        } else if (isPhoneCall()) {
            LOG.e(this, "Not playing audio, phone call is not idle");
        } else if (isRssManagerInitialized()) {
            LOG.i(this, "Headset connected, playing audio");
            togglePlayPause();
            played = true;
        } else {
            LOG.e(this, "Trying to play audio but app is not initialized");
        }

        return played;
    }

    protected boolean isPhoneCall() {
        // Any non-idle remembered state, ringing or off hook, counts as a call.
        return CallStateListener.getRememberedState() != TelephonyManager.CALL_STATE_IDLE;
    }

    protected boolean isRssManagerInitialized() {
        return RssManager.isInitialized();
    }

    protected void togglePlayPause() {
        // Only a paused or stopped player is toggled, so a connect never pauses something already
        // playing.
        if (MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.PAUSED ||
                MediaPlayerController.instance().getState() == MediaPlayerController.PlayState.STOPPED) {
            MediaPlayerController.instance().playOrPauseCurrent();
        }
    }

}
