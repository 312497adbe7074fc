/*
 * Holds one shared instance that wires the app's broadcast receivers and call-state listener to a
 * Context. registerOnHandler posts a message to a Handler bound to the main looper, and that
 * handler's handleMessage runs init, so registration happens on the main thread whichever thread
 * calls it. init builds each receiver, keeps it in a field and registers it with its filter:
 * battery changes, audio-becoming-noisy plus headset plug, headset plug alone, the call-state
 * listener, and media mounted on file URIs.
 */
package com.torvenex.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvenex.android.util.LOG;

public class Receivers {

	private static final String DATA_SCHEME_FILE = "file";
	
	private BatteryChangedBroadcastReceiver batteryChangedBroadcastReceiver = null;
	
	private HeadsetUnplugBroadcastReceiver headsetUnplugBroadcastReceiver = null;
	private CallStateListener  callStateListener = null;
	private HeadsetPlugBroadcastReceiver headsetPlugBroadcastReceiver= null;
	private MountReceiver mountBroadcastReceiver = null;
	
	private static Receivers receivers = new Receivers();
	
	public static Receivers getInstance() {
		return receivers;
	}
	
	/**
	 * Returns before init has run; the context is captured by the anonymous handler and used only
	 * when the main looper delivers the message.
	 */
	public void registerOnHandler(final Context context) {
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				init(context);
			}
		};
		
		Message message = h.obtainMessage();
		h.sendMessage(message);
	}
	
	private void init(Context context) {
		LOG.i(this, "Initializing Receivers");

		batteryChangedBroadcastReceiver = new BatteryChangedBroadcastReceiver();
		IntentFilter intentFilterBatteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(batteryChangedBroadcastReceiver, intentFilterBatteryChanged);
		
		headsetUnplugBroadcastReceiver = new HeadsetUnplugBroadcastReceiver();
		IntentFilter intentFilterHeadsetUnplug = new IntentFilter();
		intentFilterHeadsetUnplug.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilterHeadsetUnplug.addAction(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(headsetUnplugBroadcastReceiver, intentFilterHeadsetUnplug);
		
		headsetPlugBroadcastReceiver = new HeadsetPlugBroadcastReceiver();
		IntentFilter intentFilterHeadsetPlug = new IntentFilter();
		// ACTION_HEADSET_PLUG is also in the previous filter, so each plug broadcast reaches both
		// receivers.
		intentFilterHeadsetPlug.addAction(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(headsetPlugBroadcastReceiver, intentFilterHeadsetPlug);
		
		callStateListener = new CallStateListener();
		callStateListener.registerCallStateListener(context);
		
		mountBroadcastReceiver = new MountReceiver();
		IntentFilter intentFilterMount = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilterMount.addDataScheme(DATA_SCHEME_FILE);
		context.registerReceiver(mountBroadcastReceiver, intentFilterMount);
	}
	
}
