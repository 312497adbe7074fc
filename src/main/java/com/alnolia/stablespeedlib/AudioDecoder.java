package com.alnolia.stablespeedlib;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * A decoder that turns an audio file into 16-bit PCM chunks for VariableSpeedMediaPlayer.
 * The player thread drives it in this loop: fillInputBuffer, then fillOutputBuffer; when that
 * returns DECODE_OK, getChunk holds the PCM and releaseOutputBuffer hands the buffer back.
 * Implementations need a public no-arg constructor.
 */
public interface AudioDecoder {

	/** fillOutputBuffer result: a decoded chunk is ready in getChunk. */
	int DECODE_OK = -999999;

	/**
	 * The path is handed to the platform extractor as given.
	 */
	void setDataSource(String path) throws IOException;

	void setDataSource(Context context, Uri uri) throws IOException;

	/** Opens the source; getSampleRate, getChannelCount and getSampleTime are valid after it. */
	void prepare() throws IOException;

	/** Starts decoding; false when no audio track or format is found. */
	boolean start() throws IOException;

	void reset();

	void stop();

	void release();

	/**
	 * Called at the top of each loop pass, before fillOutputBuffer.
	 */
	void fillInputBuffer();

	/**
	 * Any result other than DECODE_OK means no new chunk; getChunk and releaseOutputBuffer belong
	 * only to a DECODE_OK result.
	 */
	int fillOutputBuffer();

	/** False once the whole source is decoded. */
	boolean hasData();

	/** The PCM of the current output buffer; empty at the end of the stream. */
	byte[] getChunk();

	void releaseOutputBuffer();

	int getSampleRate();

	int getChannelCount();

	/** The duration in ms. */
	int getSampleTime();

	/** The position in ms of the current chunk. */
	long getCurrentPos();

	int getBufferPercent();

	/**
	 * msec is in milliseconds, the same unit as getCurrentPos.
	 */
	void seekTo(long msec);
}
