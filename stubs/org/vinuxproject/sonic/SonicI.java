package org.vinuxproject.sonic;

/**
 * Stand-in for the Sonic library's common interface (not served by any registry): changes the
 * speed of 16-bit little-endian PCM. Own code, written from the callers.
 */
public interface SonicI {

	void setSpeed(float speed);

	void setPitch(float pitch);

	void setRate(float rate);

	void setVolume(float volume);

	void setChordPitch(boolean useChordPitch);

	/** Queues lenBytes bytes of PCM. */
	void putBytes(byte[] buffer, int lenBytes);

	/** Copies up to maxBytes bytes of processed PCM into buffer; returns the count, 0 when none. */
	int receiveBytes(byte[] buffer, int maxBytes);

	/** Processes what is queued, so that all of it can be received. */
	void flush();

	void close();
}
