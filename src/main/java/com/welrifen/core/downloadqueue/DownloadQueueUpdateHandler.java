/*
 * An UpdateHandler with message id 6, which the download queue screen uses to trigger its
 * refreshes.
 */
package com.welrifen.core.downloadqueue;

import com.welrifen.util.UpdateHandler;

public class DownloadQueueUpdateHandler extends UpdateHandler {

	@Override
	public int getMessageId() {
		return 6;
	}
}
