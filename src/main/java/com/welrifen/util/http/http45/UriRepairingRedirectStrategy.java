/*
 * Extends Apache's default redirect handling for Location values whose query strings hold
 * characters URI parsing rejects. The default parse runs first; only when it throws is the query
 * re-encoded character by character and parsed again, with any remaining failure reported as a
 * ProtocolException.
 */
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
			} catch (final IllegalArgumentException iae) {
				throw new ProtocolException("Invalid redirect URI: " + location, iae);
			}
		}
	}
	
	public static URI createUriWithEncodedQueryString(String location) throws UnsupportedEncodingException {
		String[] parts = location.split("\\?");
		URI uri;
		// Without a '?' the location is parsed unchanged, so a bad path still fails as Invalid
		// redirect URI.
		if (parts.length < 2) {
			uri = URI.create(location);
		} else {
			// Encode the illegal characters of the query string, which may contain anything
			String encodedQueryString = encodeIllegalQueryChars(parts[1]);
			String fixedUrl = parts[0] + "?" + encodedQueryString;
			uri = URI.create(fixedUrl);
		}
		return uri;
	}

	private static String encodeIllegalQueryChars(String query) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < query.length(); ) {
			int cp = query.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			boolean legal;
			// A '%' stays only as the start of a two-hex-digit escape: "%2F" is kept, while "%zz"
			// becomes "%25zz".
			if (cp == '%') {
				legal = i + 2 < query.length() && Character.digit(query.charAt(i + 1), 16) >= 0
						&& Character.digit(query.charAt(i + 2), 16) >= 0;
			} else {
				legal = cp < 128 && (Character.isLetterOrDigit(cp) || "-._~!$&'()*+,;=:@/?".indexOf(cp) >= 0);
			}
			// Walking by code point keeps surrogate pairs together, so each character encodes as
			// one UTF-8 sequence, e.g. "é" becomes "%C3%A9"; a space gives "+" from URLEncoder,
			// turned into "%20".
			sb.append(legal ? ch : URLEncoder.encode(ch, "UTF-8").replace("+", "%20"));
			i += Character.charCount(cp);
		}
		return sb.toString();
	}
}
