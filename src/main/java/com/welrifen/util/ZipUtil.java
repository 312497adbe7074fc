/*
 * Compresses and decompresses byte arrays with GZIP in memory. On an I/O failure each method
 * returns its input unchanged.
 */
package com.welrifen.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of stored text; older rows hold plain text, which isCompressed tells apart.
 */
public class ZipUtil {

	public static byte[] compress(byte[] bytes) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream zip = new GZIPOutputStream(out);
			zip.write(bytes);
			// Closing writes the GZIP trailer. Without it, the array would hold a truncated
			// stream.
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			LOG.e(ZipUtil.class, "compress failed", e);
			// The input is returned uncompressed. It lacks the GZIP header, so isCompressed
			// reports it as plain.
			return bytes;
		}
	}

	/**
	 * When the bytes are not GZIP, the stream throws and the input comes back as it was, so plain
	 * text passes through.
	 */
	public static byte[] decompress(byte[] bytes) {
		try {
			GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(bytes));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// The data is copied 4096 bytes at a time until read returns -1.
			while ((count = zip.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			LOG.e(ZipUtil.class, "decompress failed", e);
			return bytes;
		}
	}

	public static boolean isCompressed(byte[] bytes) {
		// This compares the first two bytes with GZIP_MAGIC, low byte first. Null or fewer than
		// two bytes gives false.
		return bytes != null && bytes.length > 1
				&& (bytes[0] & 0xff) == (GZIPInputStream.GZIP_MAGIC & 0xff)
				&& (bytes[1] & 0xff) == ((GZIPInputStream.GZIP_MAGIC >> 8) & 0xff);
	}
}
