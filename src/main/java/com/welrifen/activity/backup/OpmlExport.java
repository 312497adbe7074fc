/*
 * Builds an OPML document as one string, with one self-closing outline element per channel. Each
 * title and URL passes through StringUtil.escapeXML before going into the quoted attributes; an
 * empty list gives only the opml and body tags.
 */
package com.welrifen.activity.backup;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;
import com.welrifen.util.StringUtil;

public class OpmlExport {

	public static String getOpml(ChannelList channels) {

		StringBuilder result = new StringBuilder();
		result.append("<opml version=\"1.1\"><body>");
		for (Channel channel : channels){
			result.append("<outline text=\"" + StringUtil.escapeXML(channel.getTitle()) + "\" xmlUrl=\"" + StringUtil.escapeXML(channel.getUrl()) + "\" />");
		}
		result.append("</body></opml>");
		
		return result.toString();
	}
}
