package com.badlogic.gdx.audio.io;

public class AudioTools {
	public static void toFloat (short[] src, int offsetSrc, float[] dst, int offsetDst, int numBytes) {
		float multiplier = 1f / Short.MAX_VALUE;
		// The loop stops when i reaches numBytes, so numBytes is an end index into src, not a
		// count; with a nonzero offsetSrc fewer than numBytes values are converted.
		for (int i = offsetSrc, j = offsetDst; i < numBytes; i++, j++) {
			dst[j] = src[i] * multiplier;
		}
	}
}
