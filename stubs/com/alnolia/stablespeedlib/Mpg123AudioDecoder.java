/*
 * Opening or preparing a source always throws IOException and start() returns false; the other
 * calls do nothing or return zero, false or an empty array.
 */
package com.alnolia.stablespeedlib;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for stablespeedlib's Mpg123AudioDecoder, a JNI wrapper over the native libmpg123
 * (not available here). The app's player factory never picks it; opening a source fails.
 */
public class Mpg123AudioDecoder implements AudioDecoder {

	public static void initDecoder() {
	}

	public static void cleanupDecoder() {
	}

	public Mpg123AudioDecoder() {
	}

	@Override
	public void setDataSource(String path) throws IOException {
		throw new IOException("libmpg123 is not available");
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException {
		throw new IOException("libmpg123 is not available");
	}

	@Override
	public void prepare() throws IOException {
		throw new IOException("libmpg123 is not available");
	}

	@Override
	public boolean start() {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void release() {
	}

	@Override
	public void fillInputBuffer() {
	}

	@Override
	public int fillOutputBuffer() {
		return 0;
	}

	@Override
	public boolean hasData() {
		return false;
	}

	@Override
	public byte[] getChunk() {
		return new byte[0];
	}

	@Override
	public void releaseOutputBuffer() {
	}

	@Override
	public int getSampleRate() {
		return 0;
	}

	@Override
	public int getChannelCount() {
		return 0;
	}

	@Override
	public int getSampleTime() {
		return 0;
	}

	@Override
	public long getCurrentPos() {
		return 0;
	}

	@Override
	public int getBufferPercent() {
		return 0;
	}

	@Override
	public void seekTo(long msec) {
	}
}
