package com.welrifen.util.http.http45;

import com.welrifen.apache.fourdotfive.http.ProtocolException;
import com.welrifen.apache.fourdotfive.http.impl.client.DefaultRedirectStrategy;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * Redirect strategy that, when the redirect location cannot be turned into a URI,
 * retries with the query string URL-encoded.
 */
class UriRepairingRedirectStrategy extends DefaultRedirectStrategy {
	@Override
	protected URI createLocationURI(String location) throws ProtocolException {
		try {
			return super.createLocationURI(location);
		} catch (ProtocolException ex) {
			try {
				return createUriWithEncodedQueryString(location);
			} catch (final UnsupportedEncodingException uee) {
				throw new ProtocolException("Encoding error", uee);
			}
		}
	}
	
	/**
	 * Only the text between the first and second "?" is encoded. Anything after a second "?" is
	 * dropped.
	 */
	public static URI createUriWithEncodedQueryString(String location) throws UnsupportedEncodingException {
		String[] parts = location.split("\\?");
		URI uri;
		if (parts.length < 2) {
			uri = URI.create(location);
		} else {
			// Encode the query string, which may contain anything
			String encodedQueryString = URLEncoder.encode(parts[1], "UTF-8");
			String fixedUrl = parts[0] + "?" + encodedQueryString;
			uri = URI.create(fixedUrl);
		}
		return uri;
	}
}
