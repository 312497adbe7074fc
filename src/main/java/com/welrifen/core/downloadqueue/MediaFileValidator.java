package com.welrifen.core.downloadqueue;

import com.welrifen.util.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MediaFileValidator {

	private static final int NUM_BYTES_TO_COMPARE = 500 * 1024; // 500K

	/**
	 * Detects downloads that are really an HTML page (for example a hotspot login page)
	 * instead of media, by looking for an HTML tag in the first bytes of small files.
	 *
	 * @return true if media datafile is valid, false if it looks like an html file
	 */
	protected boolean isValid(String filenamePartial)
	{
		boolean result = true;
		// check if a file is smaller than NUM_BYTES_TO_COMPARE
		File media = new File(filenamePartial);
		// Only files up to 500 KB are inspected; larger files are treated as media without reading
		// them.
		if(media.length() <= NUM_BYTES_TO_COMPARE)
		{
			// Only the first 1024 bytes are read, and a short read leaves the rest zero, which
			// cannot match a tag.
			byte[] buffer = new byte[1024];
			FileInputStream stream = null;
			try {
				// read the beginning of the file
				stream = new FileInputStream(filenamePartial);
				stream.read(buffer);
			} catch (IOException e){
				LOG.e(this, "Checking if file is valid", e);
			}
			finally {
				IOUtils.closeQuietly(stream);
			}
			String fileTail = new String(buffer);
			// Only the exact lowercase and uppercase forms with a closing bracket or a space are
			// matched; mixed case such as <Html> passes as valid.
			if(fileTail.indexOf("<html>") != -1) result = false;
			else if (fileTail.indexOf("<HTML>") != -1) result = false;
			else if(fileTail.indexOf("<html ") != -1) result = false;
			else if (fileTail.indexOf("<HTML ") != -1) result = false;
		}
		return result;
	}



}
