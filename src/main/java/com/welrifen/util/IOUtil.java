/*
 * Closes a Closeable, skipping null and logging any close failure instead of throwing.
 */
package com.welrifen.util;

import java.io.Closeable;

public class IOUtil {

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (Exception e) {
			LOG.w(IOUtil.class, "Close failed: " + e.getMessage());
		}
	}
}
