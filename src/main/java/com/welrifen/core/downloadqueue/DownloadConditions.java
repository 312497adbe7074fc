/*
 * Holds the user's download preferences (WiFi only, power only, minimum free MB) and judges them
 * against a fresh snapshot of device conditions, returning the first failing reason or null.
 */
package com.welrifen.core.downloadqueue;

import android.content.Context;

import com.welrifen.util.Constants;
import com.welrifen.util.EnvironmentConditions;

public class DownloadConditions implements Constants {

	private boolean onlyOnWifi = false;
	private boolean onlyOnPower = false;
	private long minimumFreeMB = 0;
	private Context context;


	public DownloadConditions(Context context) {
		this.context = context;
	}

	public boolean isOnlyOnWifi() { return onlyOnWifi; }

	public void setOnlyOnWifi(boolean onlyOnWifi) { this.onlyOnWifi = onlyOnWifi;	}

	public boolean isOnlyOnPower() { return onlyOnPower;	}

	public void setOnlyOnPower(boolean onlyOnPower) { this.onlyOnPower = onlyOnPower; }

	public void setMinimumFreeMB(long minimumFreeMB) { this.minimumFreeMB = minimumFreeMB; }

	public long getMinimumFreeMB() { return minimumFreeMB; }

	// Returns null if no conditions are failing, otherwise returns a string describing the failing condition
	public String getFailingDownloadCondition(boolean checkOnlyConditions) {
		try {
			String s = null;

			EnvironmentConditions environmentConditions = getEnvironmentConditions();

			String skipReason = environmentConditions.getConnectedConditions();

			String onlyOnPowerReason = environmentConditions.getPowerConditions();
			String onlyOnWifiReason = environmentConditions.getWifiOnlyConditions();
			String mountReason = environmentConditions.getMountConditions();
			String readOnlyReason = environmentConditions.getReadOnlyConditions();
			// All reasons are gathered before any is chosen, so each environment check runs on
			// every call even when an earlier one already fails.
			String freeSpaceReason = environmentConditions.getFreeSpaceConditions(minimumFreeMB);

			// Checks in fixed order: connectivity, power, WiFi, mount, read-only, free space; the
			// first non-null reason wins. With checkOnlyConditions false, power, WiFi and free
			// space are ignored. Example: on mobile data with onlyOnWifi set and storage fine,
			// true returns the WiFi reason and false returns null.
			if (skipReason != null) { s = skipReason; }
			else if (checkOnlyConditions && (onlyOnPower && onlyOnPowerReason != null)) { s = onlyOnPowerReason; }
			else if (checkOnlyConditions && (onlyOnWifi && onlyOnWifiReason != null)) { s = onlyOnWifiReason; }
			else if (mountReason != null) { s = mountReason; }
			else if (readOnlyReason != null) { s = readOnlyReason; }
			// Minimum free MB is only checked together with the "only" conditions
			else if (checkOnlyConditions && freeSpaceReason != null) { s = freeSpaceReason; }

			return s;
		}
		// Any unexpected error is reported as a failing condition
		catch (Exception e) {
			return "Error: " + e.toString();
		}
	}


	/**
	 * Package-private; each call builds a new snapshot from the stored context.
	 */
	EnvironmentConditions getEnvironmentConditions() {
		return new EnvironmentConditions(context);
	}
	
}
