/*
 * Converts a byte range and an elapsed time in milliseconds into text in kilobits per second, or
 * "N/A" when the time is under 1 ms or the range runs backwards.
 */
package com.welrifen.core.downloadqueue;

import com.welrifen.util.LOG;

public class DownloadSpeed {
	
	static final String SPEED_UNKNOWN = "N/A";
	
	String getSpeed(long startByte, long endByte, long msecs) {
		String speedText;
		if (msecs < 1 || startByte > endByte) {
			speedText = SPEED_UNKNOWN;
		} else {
			long numBytes = endByte - startByte;
			long bits = numBytes * 8;
			try {
				// Example: 1,000,000 bytes in 4000 ms gives 8,000,000 bits, which is 8000 after
				// dividing by 1000. The time becomes 4, so the result is 2000 kbps. Both divisions
				// truncate, and any exception here yields "error".
				int speed = (int) ((bits / 1000) / (msecs / 1000)); // kbps
				speedText = String.valueOf(speed) + " kbps";
			} catch (Exception e) {
				LOG.e(this, "Error calculating download speed: " + e.toString());
				speedText = "error";
			}
		}
		return speedText;
	}
}
