package com.badlogic.gdx.audio.io;

public class AudioTools {
	public static void toFloat (short[] src, int offsetSrc, float[] dst, int offsetDst, int numBytes) {
		float multiplier = 1f / Short.MAX_VALUE;
		// numBytes is the count of values converted, starting at offsetSrc.
		for (int i = offsetSrc, j = offsetDst; i < offsetSrc + numBytes; i++, j++) {
			dst[j] = src[i] * multiplier;
		}
	}
}
