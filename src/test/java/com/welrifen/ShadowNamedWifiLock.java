package com.welrifen;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** Robolectric's wifi lock has no binder, which the lock's toString reads (the app logs the lock). */
@Implements(WifiManager.WifiLock.class)
public class ShadowNamedWifiLock extends ShadowWifiManager.ShadowWifiLock {

	@Implementation
	public String toString() {
		return "WifiLock";
	}
}
