/*
 * Turns byte counts into a whole-number percent string, giving "0" when the total is unknown or
 * the result falls outside 0 to 100.
 */
package com.welrifen.util.http;

public class DownloadProgress {

	static String UNKNOWN = "0";

	public String getProgress(long bytesStartPosition, long bytesWritten, long bytesTotal) {
		String progress;
		
		if (bytesTotal < 1) {
			progress = UNKNOWN;
		} else {
			// Counts include the resume offset, e.g. start 744, written 556, total 1256 gives
			// 1300*100/2000 = 65.
			long percent = (bytesWritten + bytesStartPosition) * 100 / (bytesTotal + bytesStartPosition) * 100 / 100;
			if (percent < 0 || percent > 100) {
				progress = UNKNOWN;
			} else {
				progress = String.valueOf(percent);
			}
		}
		
		return progress;
	}
}
