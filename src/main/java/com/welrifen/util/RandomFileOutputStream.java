/*
 * Adapts a RandomAccessFile to the OutputStream interface, so code that writes to a stream can
 * write at any offset chosen with setFilePointer.
 */
package com.welrifen.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomFileOutputStream extends OutputStream {
	protected RandomAccessFile randomFile;

	public RandomFileOutputStream(String fnm) throws IOException {
		this(new File(fnm));
	}

	public RandomFileOutputStream(File fil) throws IOException {
		File fil2 = fil.getAbsoluteFile();
		// rwd mode writes each content update synchronously to the storage device, so flush has
		// nothing left to do.
		randomFile = new RandomAccessFile(fil2, "rwd");
	}

	public void write(int val) throws IOException {
		randomFile.write(val);
	}

	public void write(byte[] val) throws IOException {
		randomFile.write(val);
	}

	public void write(byte[] val, int off, int len) throws IOException {
		randomFile.write(val, off, len);
	}

	public void flush() throws IOException {
	}

	public void close() throws IOException {
		randomFile.close();
	}

	public void setFilePointer(long pos) throws IOException {
		randomFile.seek(pos);
	}
}
