/*
 * Static helpers for reading, writing, copying and naming local files, and for formatting sizes
 * for display through Commons IO. Both output-stream helpers create missing parent directories
 * before they open the file. One of them places a random-access stream at a given offset, so a
 * partly written file can be extended.
 */
package com.welrifen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public class FileUtil {

	public static final int MAX_FILENAME_LENGTH = 255;
	public static final String FILESIZE_UNKNOWN = "Size ??";

    public static void writeToFile(String filename, byte[] body) throws IOException {
        writeToFile(filename, body, false);
    }

	public static void writeToFile(String filename, byte[] body, boolean append) throws IOException {
		File file = new File(filename);
        FileOutputStream oFile = null;
        try {
            // The append flag decides whether bytes are added after the existing content or the
            // file is truncated first.
            oFile = new FileOutputStream(file, append);
            oFile.write(body);
        } finally {
            try { oFile.close(); } catch (Exception e) { /* ignore */ }
        }
    }

	public static byte[] readFile(String filename) throws IOException {
		File file = new File(filename);
		FileInputStream oFile = new FileInputStream(file);
		// The buffer is sized from the file length cast to int, and a single read call fills it.
		byte[] buffer = new byte[(int)file.length()];
	
		oFile.read(buffer);
		oFile.close();
	
		return buffer;
	}

	/**
	 * After the parent directories are created, the stream's file pointer moves to fileSize, so
	 * writing resumes at that byte offset. A bare filename with no parent makes getParentFile
	 * return null and throw.
	 */
	public static OutputStream getOutputStream(String filename, long fileSize) throws IOException {
        File file = new File(filename);
		file.getParentFile().mkdirs();

        RandomFileOutputStream os = new RandomFileOutputStream(filename);
        os.setFilePointer(fileSize);
        return os;
	}
	
	public static OutputStream getOutputStream(String filename) throws FileNotFoundException {
        File file = new File(filename);
		file.getParentFile().mkdirs();

        OutputStream os = new FileOutputStream(file);
        return os;
	}

	/**
	 * Strings of two characters or fewer give FILESIZE_UNKNOWN. Longer strings are parsed as a
	 * byte count, and a value that is unparseable or too large for an int falls back to 0 before
	 * formatting. For example, "2048" gives "2 KB".
	 */
	public static String getPrettyFilesize(String size) {
		// If we couldn't parse the size for some reason,
		// don't put a value here
		String prettySize = FILESIZE_UNKNOWN;

		if (size.length() > 2) {
			int theInt = 0;

			try {
				theInt = Integer.parseInt(size.trim());
			}
			catch (NumberFormatException e) {}

			prettySize = FileUtils.byteCountToDisplaySize(theInt);
		}

		return prettySize;
	}

    public static void copyFile(String inFilename, String outFilename) throws IOException {
        File fromFile = new File(inFilename);
        File toFile = new File(outFilename);

        FileInputStream from = null;
        FileOutputStream to = null;
        try {
            from = new FileInputStream(fromFile);
            to = new FileOutputStream(toFile);
            // Copies in 4096-byte chunks. The destination is created or truncated, and errors
            // while closing either stream are ignored.
            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = from.read(buffer)) != -1) {
                to.write(buffer, 0, bytesRead); // write
            }
        } finally {
            if (from != null) {
                try {
                    from.close();
                } catch (IOException e) {
                    ;
                }
            }
            if (to != null) {
                try {
                    to.close();
                } catch (IOException e) {
                    ;
                }
            }
        }

    }

    public static String getExtension(String filename) {
        String result = "";

        // Uses the last dot anywhere in the string, so "a.tar.gz" gives "gz" and a name with no
        // dot gives an empty string.
        int extensionIndex = filename.lastIndexOf(".");
        if (extensionIndex != -1) {
            result = filename.substring(extensionIndex + 1, filename.length());
        }

        return result;
    }

    public static String removeTrailingSlashes(String path) {
        // Forward slashes are stripped before backslashes. So a/ followed by a backslash loses
        // only the backslash and returns "a/".
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        while (path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Deletes the files directly inside a directory.
     */
    public static void emptyDirectory(final String directory) {
        File file = new File(directory);
        // list returns null when the path is not a directory, which throws in the loop below.
        // Subdirectories are passed to delete too, but only empty ones are removed.
        String[] files = file.list();

        for (int i = 0; i < files.length; i++) {
            new File(directory + File.separator + files[i]).delete();
        }
    }

    /**
     * Returns the filename with characters that are not
     * allowed in filenames replaced by underscores.
     */
    public static String scrubFilename(String filename) {
        // Only these four characters are replaced; every other character passes through unchanged.
        filename = filename.replace("?", "_");
        filename = filename.replace("%", "_");
        filename = filename.replace(":", "_");
        filename = filename.replace("|", "_");
        return filename;
    }
}
