/*
 * Prepares a download for an Item: a getter for its enclosure URL with the channel's credentials
 * and the item itself as progress listener, plus the temp file stream to write into. An existing
 * temp file switches the getter into resume mode; otherwise the file is written fresh.
 */
package com.welrifen.util.http;

import com.welrifen.core.item.Item;
import com.welrifen.util.FileUtil;
import com.welrifen.util.LogEvent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

// All logic needed to set up a Getter object for file download
public class GetterPreparer {

	public static IHttpFileGetter prepare(Item item) throws IOException {
		// Spaces are the only characters escaped before the URL is built.
		IHttpFileGetter getter = HttpFileGetterFactory.createInstance(new URL(item.getEnclosureUrl().replaceAll(" ", "%20")));

		getter.setUsername(item.getChannel().getUsername());
		getter.setPassword(item.getChannel().getPassword());

		getter.setStatusListener(item);
		
		return getter;
	}
	
	public static OutputStream getOutputStream(IHttpFileGetter getter, String tempFilename, LogEvent le) throws IOException {
		File partialFile = new File(tempFilename);
		OutputStream outputStream; 
		if (partialFile.exists()) {
			le.append("resuming download");
			// Must run before writeToStream so the getter sends a Range header and verifies the
			// file's last bytes.
			getter.setStartDownloadAtByte(partialFile);
			outputStream = FileUtil.getOutputStream(tempFilename, partialFile.length());
		} else {
			le.append("new download");
			outputStream = FileUtil.getOutputStream(tempFilename);
		}
		
		return outputStream;
	}
}
