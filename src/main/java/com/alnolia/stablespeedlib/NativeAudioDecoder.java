/*
 * Decodes one audio track of a file or content Uri into PCM chunks, with the platform's
 * MediaExtractor feeding a MediaCodec. prepare selects the first track whose mime type starts with
 * audio/ and keeps its format, and start builds a decoder for that mime type. The caller then
 * alternates fillInputBuffer, which moves one compressed sample into the codec, and
 * fillOutputBuffer, which copies one decoded buffer into chunk; releaseOutputBuffer must follow
 * each DECODE_OK. The methods that touch extractor, codec or the stream flags are synchronized, so
 * a seekTo from another thread cannot interleave with a decode step.
 */
package com.alnolia.stablespeedlib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AudioDecoder over the platform's own decoders, MediaExtractor and MediaCodec (API 16+).
 * The codec puts out 16-bit PCM.
 */
public class NativeAudioDecoder implements AudioDecoder {

	/**
	 * The wait, in microseconds, passed to both dequeue calls: each blocks at most 10 ms before
	 * giving up with a negative result.
	 */
	private static final long TIMEOUT_US = 10000;

	private MediaExtractor extractor;
	private MediaCodec codec;
	private MediaFormat format;
	/**
	 * Reused for every dequeueOutputBuffer; holds the offset, size, time and flags of the last
	 * dequeued buffer.
	 */
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private int sampleRate;
	private int channelCount;
	/**
	 * Track duration in microseconds, 0 when the format has no duration key.
	 */
	private long durationUs;
	/**
	 * Set once the end-of-stream flag has been queued, so no more input is read; outputDone is set
	 * when the codec hands that flag back, which turns hasData false.
	 */
	private boolean inputDone;
	private boolean outputDone;
	/**
	 * The output buffer still held here, -1 when none.
	 */
	private int outputIndex = -1;
	private byte[] chunk = new byte[0];
	/**
	 * Presentation time of the last non-empty chunk, or the seek target after seekTo.
	 */
	private long positionUs;

	public NativeAudioDecoder() {
	}

	@Override
	public synchronized void setDataSource(String path) throws IOException {
		extractor = new MediaExtractor();
		extractor.setDataSource(path);
	}

	@Override
	public synchronized void setDataSource(Context context, Uri uri) throws IOException {
		extractor = new MediaExtractor();
		extractor.setDataSource(context, uri, null);
	}

	@Override
	public synchronized void prepare() throws IOException {
		// setDataSource must have run first.
		if (extractor == null)
			throw new IOException("No data source");
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat f = extractor.getTrackFormat(i);
			String mime = f.getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith("audio/")) {
				extractor.selectTrack(i);
				format = f;
				sampleRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				channelCount = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				durationUs = f.containsKey(MediaFormat.KEY_DURATION) ? f.getLong(MediaFormat.KEY_DURATION) : 0;
				return;
			}
		}
		throw new IOException("No audio track");
	}

	@Override
	public synchronized boolean start() throws IOException {
		// Without a successful prepare there is no format, so false is returned instead of
		// creating a codec.
		if (format == null)
			return false;
		codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
		codec.configure(format, null, null, 0);
		codec.start();
		return true;
	}

	@Override
	public synchronized void reset() {
		// After reset, setDataSource and prepare must run again before start can return true.
		release();
		format = null;
		sampleRate = 0;
		channelCount = 0;
		durationUs = 0;
		positionUs = 0;
	}

	@Override
	public synchronized void stop() {
		if (codec != null) {
			try {
				codec.stop();
			} catch (IllegalStateException e) {
				Log.d("StableSpeed", "Codec already stopped");
			}
		}
	}

	@Override
	public synchronized void release() {
		if (codec != null)
			codec.release();
		if (extractor != null)
			extractor.release();
		codec = null;
		extractor = null;
		// The flags and chunk are cleared so a new source starts decoding from its beginning.
		inputDone = false;
		outputDone = false;
		outputIndex = -1;
		chunk = new byte[0];
	}

	@Override
	public synchronized void fillInputBuffer() {
		if (inputDone || codec == null)
			return;
		// A negative index means no input buffer came free within the timeout; the player loop
		// simply tries again on its next pass.
		int index = codec.dequeueInputBuffer(TIMEOUT_US);
		if (index < 0)
			return;
		ByteBuffer buffer = codec.getInputBuffer(index);
		// readSampleData gives -1 once the track has no more samples; an empty buffer with the
		// end-of-stream flag is then queued so the codec drains what it still holds.
		int size = extractor.readSampleData(buffer, 0);
		if (size < 0) {
			codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			inputDone = true;
		} else {
			// The sample time goes in with the data so the matching output carries it back in
			// info.presentationTimeUs.
			codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
			extractor.advance();
		}
	}

	@Override
	public synchronized int fillOutputBuffer() {
		if (codec == null)
			return MediaCodec.INFO_TRY_AGAIN_LATER;
		int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
		// A format change is also negative: the new rate and channel count are taken, and the
		// caller still gets no chunk on this call.
		if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			MediaFormat f = codec.getOutputFormat();
			sampleRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			channelCount = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		}
		if (index < 0)
			return index;
		outputIndex = index;
		ByteBuffer buffer = codec.getOutputBuffer(index);
		// A fresh copy, so the chunk stays valid after the codec buffer is released; e.g. size
		// 4096 gives 4096 bytes, 1024 stereo 16-bit frames.
		chunk = new byte[info.size];
		buffer.position(info.offset);
		buffer.get(chunk, 0, info.size);
		// An empty buffer, as the end-of-stream one may be, leaves the position at the last real
		// chunk.
		if (info.size > 0)
			positionUs = info.presentationTimeUs;
		if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
			outputDone = true;
		return DECODE_OK;
	}

	@Override
	public synchronized boolean hasData() {
		return !outputDone;
	}

	@Override
	public synchronized byte[] getChunk() {
		return chunk;
	}

	@Override
	public synchronized void releaseOutputBuffer() {
		// Guarded so a second call, or one after a negative result, does nothing.
		if (codec != null && outputIndex >= 0)
			codec.releaseOutputBuffer(outputIndex, false);
		outputIndex = -1;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public int getChannelCount() {
		return channelCount;
	}

	@Override
	public int getSampleTime() {
		// Truncated to ms: 183,456,789 us gives 183,456.
		return (int) (durationUs / 1000);
	}

	@Override
	public synchronized long getCurrentPos() {
		return positionUs / 1000;
	}

	@Override
	public int getBufferPercent() {
		// Local files are read whole from storage.
		return 100;
	}

	@Override
	public synchronized void seekTo(long msec) {
		if (extractor == null)
			return;
		// Lands on the closest sync sample, which may differ from msec; positionUs reports the
		// requested time until the next chunk replaces it.
		extractor.seekTo(msec * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		positionUs = msec * 1000;
		if (codec != null) {
			// The held buffer goes back before flush, and flush drops every buffer the codec
			// holds, so no output from before the seek reaches the caller.
			releaseOutputBuffer();
			codec.flush();
		}
		// Cleared so decoding resumes even after the stream had ended.
		inputDone = false;
		outputDone = false;
	}
}
