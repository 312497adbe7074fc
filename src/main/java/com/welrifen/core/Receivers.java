/*
 * Holds one shared instance that creates the app's broadcast receivers and call-state listener and
 * registers them against a given context. Callers go through registerOnHandler, which posts the
 * work to the main looper so init runs on the main thread, then polls until the posted message has
 * left the queue. The fields keep each receiver after it is registered.
 */
package com.welrifen.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.mediaplayer.headset.HeadsetPlugBroadcastReceiver;
import com.welrifen.mediaplayer.headset.HeadsetUnplugBroadcastReceiver;
import com.welrifen.util.LOG;
import com.welrifen.util.Sleeper;

public class Receivers {

	private static final String DATA_SCHEME_FILE = "file";
	private static final int RECEIVER_REGISTER_WHAT = 588482813;

	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static Receivers receivers = new Receivers();

	private BatteryChangedBroadcastReceiver batteryChangedBroadcastReceiver = null;
	private HeadsetUnplugBroadcastReceiver headsetUnplugBroadcastReceiver = null;
	private CallStateListener callStateListener = null;
	private HeadsetPlugBroadcastReceiver headsetPlugBroadcastReceiver = null;
	private MountReceiver mountBroadcastReceiver = null;

	public static Receivers getInstance() {
		return receivers;
	}

	/**
	 * Registers the receivers on the main thread and waits until that has been done.
	 * 
	 * @param context
	 */
	public void registerOnHandler(final Context context) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				init(context);
			}
		};

		// Register the receiver on the UI thread
		handler.sendMessage(handler.obtainMessage(RECEIVER_REGISTER_WHAT));
		// Polls every 100 ms while the message is still queued; once the main thread has taken it,
		// hasMessages turns false and the method returns.
		while (handler.hasMessages(RECEIVER_REGISTER_WHAT)) {
			LOG.i(this, "Waiting for handler to register receivers");
			Sleeper.sleep(100);
		}
	}

	/**
	 * Every call builds new receiver objects and registers them, overwriting the fields that
	 * pointed at earlier ones.
	 */
	private void init(Context context) {
		LOG.i(this, "Initializing Receivers");

		batteryChangedBroadcastReceiver = new BatteryChangedBroadcastReceiver();
		IntentFilter intentFilterBatteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(batteryChangedBroadcastReceiver, intentFilterBatteryChanged);

		headsetUnplugBroadcastReceiver = new HeadsetUnplugBroadcastReceiver();
		IntentFilter intentFilterHeadsetUnplug = new IntentFilter();
		intentFilterHeadsetUnplug.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		context.registerReceiver(headsetUnplugBroadcastReceiver, intentFilterHeadsetUnplug);

		headsetPlugBroadcastReceiver = new HeadsetPlugBroadcastReceiver();
		IntentFilter intentFilterHeadsetPlug = new IntentFilter();
		intentFilterHeadsetPlug.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(headsetPlugBroadcastReceiver, intentFilterHeadsetPlug);

		callStateListener = new CallStateListener();
		callStateListener.registerCallStateListener(context);

		mountBroadcastReceiver = new MountReceiver();
		IntentFilter intentFilterMount = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		// Media mount broadcasts carry a file URI as data, and an Android filter with no data
		// scheme matches only intents without data, so the scheme must be added for MountReceiver
		// to fire.
		intentFilterMount.addDataScheme(DATA_SCHEME_FILE);
		context.registerReceiver(mountBroadcastReceiver, intentFilterMount);
	}

}
