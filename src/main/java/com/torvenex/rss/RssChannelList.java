/*
 * A Vector of channels that adds nothing beyond Vector's own synchronized methods.
 */
package com.torvenex.rss;

import java.util.Vector;

public class RssChannelList extends Vector<RssChannel> {
	private static final long serialVersionUID = -309154715202734306L;
}
