/*
 * Scrolls a ListView to an RssItem chosen from a remembered position. configure must supply the
 * items and view before scrollToPosition runs, and a position left at -1 falls back to
 * getDefaultItem. findFirstNewItem searches a list from its end for a given consumed state.
 */
package com.torvenex.rss.item;

import android.widget.ListView;

import java.util.Vector;

public class RssItemScroller {
	private ListView listView;
	private Vector<RssItem> items;
	private int firstVisiblePosition = -1;

	
			
	public void setPosition(int firstVisiblePosition)
	{
		this.firstVisiblePosition = firstVisiblePosition;
	}
	
	public void configure(Vector<RssItem> itemArg, ListView listViewArg)
	{
		items = itemArg;
		listView = listViewArg;
	}
	
	public void scrollToPosition()
	{
		scrollListViewToItem(items, listView, findItemToScrollTo());
	}
	
	private RssItem findItemToScrollTo()
	{
		// Example: position 8 with 5 items clamps to index 4. An empty list yields null, and
		// scrolling then does nothing.
		return firstVisiblePosition == -1 ? getDefaultItem() : 
			items.size() >0 ? items.elementAt(Math.min(firstVisiblePosition, items.size() - 1)) : null;
	 }
	
	/**
	 * subclasses override this method to provide different default items
	 */
	public RssItem getDefaultItem()
	{
		return null;
	}
	
	public static void scrollListViewToItem(Vector<RssItem> items, ListView listView, RssItem item)
	{
		if (item != null)
		{
			boolean scrolled = false;
			 //find something to scroll to
			for (RssItem itemRow : items)
			{
				if (itemRow.equals(item))
				{
					int currentPosition = items.indexOf(itemRow);
					listView.setSelection(currentPosition);
					scrolled = true;
					break;
				}
			}
		
		}
	}
	
	
	public static RssItem findFirstNewItem(Vector<RssItem> items, RssItem.ConsumedStates state)
	{
		RssItem result = null;
		// The loop runs from the last index down, so the highest-indexed match wins.
		for (int i=items.size() - 1; i>=0; i--)
		{
			RssItem candidate = items.elementAt(i);
			if (candidate.getConsumedState() == state)
			{
				result = candidate;
				break;
			}
		}
		return result;
	}
}
