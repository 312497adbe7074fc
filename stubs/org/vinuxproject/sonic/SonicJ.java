package org.vinuxproject.sonic;

/**
 * Stand-in for Sonic's pure-Java port (not served by any registry), own code: a small
 * overlap-add time stretch. Frames of 30 ms are taken from the input every hop * tempo samples,
 * faded with a Hann window and laid down every hop samples, so the speed changes and the pitch
 * does not. Pitch and rate then resample the result linearly; volume scales it.
 */
public class SonicJ implements SonicI {

	private final int numChannels;
	private final int frameLen;
	private final int hop;
	private final float[] window;
	private float speed = 1f;
	private float pitch = 1f;
	private float rate = 1f;
	private float volume = 1f;

	private short[] input = new short[0];
	private int inputFrames;
	private double inputPos;
	private float[] overlap;
	private short[] output = new short[0];
	private int outputFrames;
	private double resamplePos;

	public SonicJ(int sampleRate, int numChannels) {
		this.numChannels = Math.max(1, numChannels);
		hop = Math.max(1, sampleRate * 15 / 1000);
		frameLen = 2 * hop;
		window = new float[frameLen];
		for (int i = 0; i < frameLen; i++)
			window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / frameLen));
		overlap = new float[frameLen * this.numChannels];
	}

	@Override
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	@Override
	public void setRate(float rate) {
		this.rate = rate;
	}

	@Override
	public void setVolume(float volume) {
		this.volume = volume;
	}

	@Override
	public void setChordPitch(boolean useChordPitch) {
		// Chord pitch is an older pitch method of Sonic; pitch is always done by resampling here.
	}

	@Override
	public synchronized void putBytes(byte[] buffer, int lenBytes) {
		int frames = lenBytes / (2 * numChannels);
		input = grow(input, (inputFrames + frames) * numChannels);
		for (int i = 0; i < frames * numChannels; i++)
			input[inputFrames * numChannels + i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
		inputFrames += frames;
		process();
	}

	@Override
	public synchronized int receiveBytes(byte[] buffer, int maxBytes) {
		int frames = Math.min(outputFrames, maxBytes / (2 * numChannels));
		int samples = frames * numChannels;
		for (int i = 0; i < samples; i++) {
			buffer[2 * i] = (byte) output[i];
			buffer[2 * i + 1] = (byte) (output[i] >> 8);
		}
		System.arraycopy(output, samples, output, 0, (outputFrames - frames) * numChannels);
		outputFrames -= frames;
		return samples * 2;
	}

	/**
	 * Here the added silence comes out as extra trailing output. Sonic's own flush drops the
	 * samples its padding produces, so the output matches the input's length.
	 */
	@Override
	public synchronized void flush() {
		// Silence after the end lets the last frames through and ends the overlap.
		putBytes(new byte[frameLen * 2 * numChannels * 2], frameLen * 2 * numChannels * 2);
	}

	@Override
	public synchronized void close() {
		inputFrames = 0;
		outputFrames = 0;
		inputPos = 0;
		java.util.Arrays.fill(overlap, 0f);
	}

	private void process() {
		float tempo = speed / pitch;
		while ((int) inputPos + frameLen <= inputFrames) {
			int start = (int) inputPos * numChannels;
			for (int i = 0; i < frameLen; i++)
				for (int c = 0; c < numChannels; c++)
					overlap[i * numChannels + c] += input[start + i * numChannels + c] * window[i];
			emit(overlap, hop);
			System.arraycopy(overlap, hop * numChannels, overlap, 0, (frameLen - hop) * numChannels);
			java.util.Arrays.fill(overlap, (frameLen - hop) * numChannels, frameLen * numChannels, 0f);
			inputPos += hop * tempo;
		}
		int used = Math.min((int) inputPos, inputFrames);
		System.arraycopy(input, used * numChannels, input, 0, (inputFrames - used) * numChannels);
		inputFrames -= used;
		inputPos -= used;
	}

	/** Resamples the finished frames by pitch * rate and queues them for receiveBytes. */
	private void emit(float[] frames, int count) {
		double step = pitch * rate;
		for (; resamplePos < count - 1 || (step == 1 && resamplePos < count); resamplePos += step) {
			int i = Math.max(0, (int) Math.floor(resamplePos));
			double frac = Math.max(0, resamplePos - i);
			output = grow(output, (outputFrames + 1) * numChannels);
			for (int c = 0; c < numChannels; c++) {
				double a = frames[i * numChannels + c];
				double b = frac == 0 ? a : frames[(i + 1) * numChannels + c];
				double v = (a + (b - a) * frac) * volume;
				output[outputFrames * numChannels + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
			}
			outputFrames++;
		}
		resamplePos -= count;
	}

	private static short[] grow(short[] array, int size) {
		return size <= array.length ? array : java.util.Arrays.copyOf(array, Math.max(size, array.length * 2));
	}
}
