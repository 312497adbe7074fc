package com.welrifen.util;

import java.nio.charset.Charset;

/**
 * Guesses the encoding of a byte buffer: a byte order mark names UTF-8 or UTF-16; otherwise
 * valid UTF-8 multi-byte sequences mean UTF-8; plain 7-bit text and anything else give the default
 * charset, which tells the caller that nothing was recognised.
 */
public class CharsetToolkit {

	private final byte[] buffer;
	private Charset defaultCharset = getDefaultSystemCharset();

	public CharsetToolkit(byte[] buffer) {
		this.buffer = buffer;
	}

	public static Charset getDefaultSystemCharset() {
		return Charset.defaultCharset();
	}

	public Charset guessEncoding() {
		// A byte order mark decides at once; the bytes after it are not checked.
		if (startsWith(0xEF, 0xBB, 0xBF)) return Charset.forName("UTF-8");
		if (startsWith(0xFE, 0xFF)) return Charset.forName("UTF-16BE");
		if (startsWith(0xFF, 0xFE)) return Charset.forName("UTF-16LE");

		boolean highBit = false;
		int i = 0;
		while (i < buffer.length) {
			int b = buffer[i] & 0xFF;
			if (b < 0x80) {
				i++;
				continue;
			}
			highBit = true;
			int following;
			// 0xC0 and 0xC1 are left out because they can only start overlong forms; bytes from
			// 0xF5 up never start a sequence. A stray continuation byte (0x80 to 0xBF) as a lead
			// also gives the default charset.
			if (b >= 0xC2 && b <= 0xDF) following = 1;
			else if (b >= 0xE0 && b <= 0xEF) following = 2;
			else if (b >= 0xF0 && b <= 0xF4) following = 3;
			else return defaultCharset;
			// A sequence cut off by the end of the buffer still counts as UTF-8.
			for (int j = 1; j <= following && i + j < buffer.length; j++) {
				// Continuation bytes have the form 10xxxxxx, i.e. 0x80 to 0xBF.
				if ((buffer[i + j] & 0xC0) != 0x80) return defaultCharset;
			}
			// Skips the lead byte and its continuation bytes. If the sequence was cut off, this
			// steps past the end and the loop stops.
			i += following + 1;
		}
		// highBit false means every byte was below 0x80, including an empty buffer.
		return highBit ? Charset.forName("UTF-8") : defaultCharset;
	}

	private boolean startsWith(int... bytes) {
		if (buffer.length < bytes.length) return false;
		for (int i = 0; i < bytes.length; i++) {
			if ((buffer[i] & 0xFF) != bytes[i]) return false;
		}
		return true;
	}
}
