package com.welrifen;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** Test host: Robolectric's WifiLock has no binder, so the framework's toString (logged by AndroidUtil) fails; named in robolectric.properties. */
@Implements(WifiManager.WifiLock.class)
public class HostWifiLock extends ShadowWifiManager.ShadowWifiLock {

	@Implementation
	public String toString() {
		// isHeld comes from the shadow's own state and needs no binder.
		return "WifiLock held: " + isHeld();
	}
}
