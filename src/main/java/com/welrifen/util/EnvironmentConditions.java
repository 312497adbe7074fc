/*
 * Checks the device conditions a background task needs before it runs. Each check returns null
 * when its condition holds and a waiting message when it does not, so a caller can show the first
 * non-null result. Only the network and WiFi checks use the stored context.
 */
package com.welrifen.util;

import android.content.Context;

import com.welrifen.util.storage.Storage;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class EnvironmentConditions {
	private Context context;

	public EnvironmentConditions(Context context) {
		this.context = context;
	}

	public String getConnectedConditions() {
		return AndroidUtil.isConnectedToNetwork(context) ? null : "Waiting for network connection";
	}

	public String getMountConditions() {
		return Storage.isExternalStorageAvailable() ? null : "Waiting for external storage";
	}

	public String getReadOnlyConditions() {
		return !Storage.isExternalStorageReadOnly() ? null : "Waiting for SD card write";
	}

	public String getPowerConditions() {
		return AndroidUtil.isConnectedToPower() ? null : "Waiting for power source";
	}

	public String getWifiOnlyConditions() {
		return AndroidUtil.isConnectedToWifi(context) ? null : "Waiting for WiFi";
	}

	/**
	 * Example: a minimumFreeMB of 100 becomes 104857600 bytes for the message text. An IOException
	 * while reading free space yields null, as if enough space were free.
	 */
	public String getFreeSpaceConditions(long minimumFreeMB) {
		String condition = null;
		try {
			final long freeSpaceMB = getFreeSpaceMB();

			if (freeSpaceMB < minimumFreeMB) {
				condition = "Waiting for free space to be more than " + FileUtils.byteCountToDisplaySize(minimumFreeMB * 1024 * 1024);
			}
		} catch (IOException e) {
		}
		return condition;
	}

	/**
	 * Integer division truncates, so 1.9 MB of free bytes reads as 1.
	 */
	public long getFreeSpaceMB() throws IOException {
		return AndroidUtil.getFreeDiskSpace(Storage.getStorageDirectory()) / 1024 / 1024;
	}
}
