package com.welrifen.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class StringUtil {
	private static final String ENCODING_TAG = "encoding=\"";
	private static final String ENCODING_UTF = "UTF-8";
	private static final int NUM_CHARS_TO_SCAN_WHEN_GUESSING_ENCODING = 1000;

	public static String removeLeadingAndTrailing(String text, String character) {
		// Removes at most one occurrence at each end, and always a single character even if the
		// argument is longer.
		return removeTrailing(removeLeading(text, character), character);
	}

	public static String removeLeading(String text, String character) {
		if (text.startsWith(character)) {
			text = text.substring(1, text.length());
		}
		return text;
	}

	public static String removeTrailing(String text, String character) {
		if (text.endsWith(character)) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	public static String rsq(String sql) {
		return sql.replace("'", "''");
	}

	public static String killNull(String string) {
		return string == null ? "" : string;
	}
	
	public static char[] repairEncoding(byte[] bytes) {
		char[] out = null;
		
		CharsetToolkit toolkit = new CharsetToolkit(bytes);
		Charset c = toolkit.guessEncoding();
		
		//if we don't have a predicted byte encoding, then try and guest
		if (c == CharsetToolkit.getDefaultSystemCharset()) {
			c = StringUtil.guessEncoding(bytes);
		}
		
		ByteBuffer bbo = ByteBuffer.wrap(bytes);
		CharBuffer cb = c.decode(bbo);

		// replace undecodable characters with '?'
		for (int i = 0; i < cb.limit(); i++) {
			// Compares the whole char, so only U+FFFD is replaced.
			if (cb.charAt(i) == (char) 0xFFFD) {
				cb.put(i, '?');
			}
		}
		
		out = new char[cb.limit()];
		// The buffer's backing array may be longer than its content, so only limit chars are
		// copied.
		System.arraycopy(cb.array(), 0, out, 0, cb.limit());
		
		return out;
	}

	/**
	 * Attempts to determine the encoding of the byte array
	 * 
	 * @param bytes
	 *            - the byte array
	 * @return - the charset encoding match, returns default on error etc.
	 */
	public static Charset guessEncoding(byte[] bytes) {
		Charset result = Charset.defaultCharset(); 

		try {
			// read only the first 1000 chars
			String beginning = new String(ArrayUtils.subarray(bytes, 0, NUM_CHARS_TO_SCAN_WHEN_GUESSING_ENCODING));

			// is encoding tag in there?
			int encodingStart = beginning.indexOf(ENCODING_TAG) + ENCODING_TAG.length();
			int encodingEnd = beginning.indexOf("\"", encodingStart);
			String encoding = beginning.substring(encodingStart, encodingEnd);
			result = Charset.forName(encoding);
		} catch (Exception e) {
			LOG.e(StringUtil.class, "Unable to guess encoding: " + e.toString());
		}

		return result;
	}

	public static String hashIt(String text) {
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(text.getBytes());
			// Sign 1 keeps the digest positive; leading zeros are dropped, so the hex can be
			// shorter than 32 chars.
			BigInteger number = new BigInteger(1, messageDigest);
			// If MD5 is unavailable the text is returned unhashed.
			text = number.toString(16);
		} catch (NoSuchAlgorithmException e) {
			
		}

		return text;
	}
	
	public static String escapeXML(String xml){
		// Ampersand goes first so the entities added below are not escaped twice.
		xml = xml.replace("&", "&amp;");
		xml = xml.replace("<", "&lt;");
		xml = xml.replace(">", "&gt;");
		xml = xml.replace("\"", "&quot;");
		xml = xml.replace("'", "&apos;");
		return xml;
	}
	
	public static String unescapeXML(String xml) {
		// Ampersand goes first, so "&amp;lt;" becomes "<" rather than "&lt;".
		xml = xml.replace("&amp;", "&");
		xml = xml.replace("&lt;", "<");
		xml = xml.replace("&gt;", ">");
		xml = xml.replace("&quot;", "\"");
		xml = xml.replace("&apos;", "'");
		return xml;
	}
	
    /* clean up text cause urls can have funny chars in them... */
    public static String makePretty(String text) {
    	return StringEscapeUtils.unescapeHtml(text).replaceAll("\n", " ").replaceAll("\r", " ");        
    }
    
    public static String encodeUtf(String string) {
        try {
        	return URLEncoder.encode(string, ENCODING_UTF);
        } catch (UnsupportedEncodingException e) {
        	throw new RuntimeException("UnsupportedEncoding: " + ENCODING_UTF);
        }    	

    }	

}
