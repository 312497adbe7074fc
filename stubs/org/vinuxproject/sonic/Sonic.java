package org.vinuxproject.sonic;

/**
 * Stand-in for Sonic's JNI wrapper (the native libsonic is not available here): the same
 * speed change as SonicJ.
 */
public class Sonic extends SonicJ {

	public Sonic(int sampleRate, int numChannels) {
		super(sampleRate, numChannels);
	}
}
