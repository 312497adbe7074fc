/*
 * Strips every occurrence of a named HTML element, content included, by plain string search rather
 * than parsing.
 */
package com.welrifen.util;

public class HTMLUtil {

	public static String removeElement(String html, String element) {
		final String	tagOpen  = "<" + element;
		final String	tagClose = "</" + element + ">";
		
		try {
			// Remove each opening tag that has a matching closing tag, including its content
			int audioStartIndex = html.indexOf(tagOpen);
			while (audioStartIndex != -1)  {
				// After each removal the search restarts at the start of the shortened string. An
				// opening tag with no later closing tag is passed over. Example: "a<b>x</b>c" with
				// element "b" gives "ac".
				int endIndex = html.indexOf(tagClose, audioStartIndex + tagOpen.length());
				if (endIndex == -1) {
					audioStartIndex = html.indexOf(tagOpen, audioStartIndex + 1);
					continue;
				}
				
				html = html.substring(0, audioStartIndex) + html.subSequence(endIndex + tagClose.length(), html.length());
				audioStartIndex = html.indexOf(tagOpen);
				continue;
			}		
		} catch (Exception e) {
			// Any exception, including one from a null html, is logged, and the string as
			// processed so far is returned.
			LOG.e(HTMLUtil.class, "Error removing element: " + e.toString());
		}
		
		return html;
	}
}
