/*
 * Contract for a cancelable HTTP download into a stream that can resume a partial file and send
 * conditional headers, plus the header names and status code implementations use.
 */
package com.welrifen.util.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface IHttpFileGetter {

	long getStartDownloadAtByte();
	
	/**
	 * @param partialFile Incomplete downloaded file
	 * @throws IOException 
	 */
	void setStartDownloadAtByte(File partialFile) throws IOException;
	
	void setStatusListener(HTTPFileGetterListener statusListener);

	void setUsername(String username);
	
	void setPassword(String password);

	/**
	 * In HTTPFileGetter, false means the server answered 304 and nothing was written; true means
	 * the whole body arrived.
	 */
	boolean writeToStream(OutputStream destination) throws IOException;
	
	String getLastETag();
	
	long getLastModified();
	
	void cancel();
	
	public static final String HTTP_HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
	public static final String HTTP_HEADER_LAST_MODIFIED = "Last-Modified";
	public static final String HTTP_HEADER_IF_NONE_MATCH = "If-None-Match";
	public static final String HTTP_HEADER_ETAG = "ETag";
	public static final String HTTP_HEADER_USER_AGENT = "User-Agent";
	public static final String HTTP_HEADER_ACCEPT = "Accept";
	public static final String HTTP_HEADER_RANGE = "Range";
	
	// HTTP Response code
	public static final int SC_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
}
