/*
 * Gives a synchronized Vector of RssItem objects its own serializable type.
 */
package com.torvenex.rss;

import java.util.Vector;

public class RssItemList extends Vector<RssItem> {
	private static final long serialVersionUID = -309154715202734306L;
}
