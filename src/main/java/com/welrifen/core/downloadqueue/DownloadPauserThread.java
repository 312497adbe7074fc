/*
 * Background loop that, after a 10-second startup delay and then every 5 seconds, cancels the
 * download thread's current download if that item is still downloading, was not forced, WiFi is
 * required and the device is not on WiFi.
 */
package com.welrifen.core.downloadqueue;

import android.content.Context;

import com.welrifen.core.item.Item;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LoopingThread;

public class DownloadPauserThread extends LoopingThread {

	private Context context;
	private DownloadThread downloadThread;

	DownloadPauserThread(Context context, DownloadThread downloadThread) {
		this.context = context;
		this.downloadThread = downloadThread;
		setLoopIntervalSeconds(5);
		setStartupDelaySeconds(10);
	}

	@Override
	public String getThreadName() { return "Download pauser"; }

	@Override
	public void doLoop() throws Exception {
		Item currentlyDownloadingItem = downloadThread.getItem();
		// Cancel a non-forced download when WiFi is required but not connected
		if (DownloadQueue.getInstance().isDownloading(currentlyDownloadingItem) &&  !currentlyDownloadingItem.isForceDownload() && downloadThread.getDownloadConditions().isOnlyOnWifi() && !AndroidUtil.isConnectedToWifi(context)) {
			// Forced items keep downloading off WiFi.
			downloadThread.cancelDownload();
		}
	}

}
