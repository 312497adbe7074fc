package com.welrifen.util;

public class OpmlUtil {

	/**
	 * A valid OPML document without outlines, given in place of a reply that could not be fetched:
	 * the parser reads it without error and the list shows no feeds.
	 */
	public static String getErrorOpml() {
		// Each part starts on a CRLF line, except the XML declaration, which must stay first in
		// the text.
		StringBuffer sb = new StringBuffer("");
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("\r\n<opml version=\"1.1\">");
		sb.append("\r\n<head>");
		sb.append("\r\n<title>Error</title>");
		sb.append("\r\n</head>");
		sb.append("\r\n<body>");
		sb.append("\r\n</body>");
		sb.append("\r\n</opml>");
		return sb.toString();
	}
}
