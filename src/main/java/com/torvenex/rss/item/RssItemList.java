/*
 * A Vector of RssItem objects, plus a factory that builds a new list holding exactly one given
 * item.
 */
package com.torvenex.rss.item;

import java.util.Vector;

public class RssItemList extends Vector<RssItem> {
	private static final long serialVersionUID = -309154715202734306L;
	public RssItemList(){
		super();
	}
	/**
	 * Vector accepts null, so a null argument yields a one-element list whose only entry is null.
	 */
	public static RssItemList createInstance(RssItem item) {
		RssItemList items = new RssItemList();
		items.add(item);
		return items;
	}
}
