/*
 * Creates IHttpFileGetter instances for download URLs and holds a static Version that
 * setUseLegacyHttp updates and logs. Every createInstance call returns the http45 HTTPFileGetter,
 * with or without the previous ETag and Last-Modified values for a conditional request.
 */
package com.welrifen.util.http;

import com.welrifen.util.LOG;

import java.net.URL;

public class HttpFileGetterFactory {

	public enum Version {
		Apache_4_2,
		Apache_4_5
	}
	
	private static Version version = Version.Apache_4_2;
	
	public static void setUseLegacyHttp(boolean useLegacyLibrary) {
		version = useLegacyLibrary ? Version.Apache_4_5 : Version.Apache_4_5;
		LOG.i(HttpFileGetterFactory.class, "HTTP library version: " + version);
	}
	
	/**
	 * The user agent is stored statically in HTTPFileGetter, so it applies to every getter built
	 * afterwards.
	 */
	public static void setUserAgent(String userAgent) {
		com.welrifen.util.http.http45.HTTPFileGetter.setUserAgent(userAgent);
		com.welrifen.util.http.http45.HTTPFileGetter.setUserAgent(userAgent);
	}
	
	public static IHttpFileGetter createInstance(String lastETag, long lastModified, URL source) {
		return (version == Version.Apache_4_2) ? new com.welrifen.util.http.http45.HTTPFileGetter(lastETag, lastModified, source) :
				new com.welrifen.util.http.http45.HTTPFileGetter(lastETag, lastModified, source);
	}
	
	public static IHttpFileGetter createInstance(URL source) {
		return (version == Version.Apache_4_2) ? new com.welrifen.util.http.http45.HTTPFileGetter(source) : new com.welrifen.util.http.http45.HTTPFileGetter(source);
	}
}
