package com.welrifen.core.updater;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** Robolectric's WifiLock has no binder, so its toString (logged by AndroidUtil.acquireWifiLock on every refresh) throws. */
@Implements(WifiManager.WifiLock.class)
public class ShadowPrintableWifiLock extends ShadowWifiManager.ShadowWifiLock {
	@Implementation
	public String toString() {
		return "WifiLock{held=" + isHeld() + "}";
	}
}
