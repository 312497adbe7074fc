/*
 * Reorders a playlist's item list in place from a play order code and a group-by-feed flag. When
 * grouping, items are split per channel in the order each channel first appears. Each channel's
 * items are then sorted with that channel's comparator for the play order and put back as
 * consecutive blocks. When not grouping, the whole list is sorted with an ItemComparator chosen
 * from the play order.
 */
package com.welrifen.activity.playlist.dynamic;

import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelSorter;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemComparator;
import com.welrifen.core.item.ItemList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * PostProcessor that sorts playlist items by the play order, with an optional group-by-feed parameter
 */
public class DynamicFeedPostProcessor implements IPlaylistPostProcessor
{
	private boolean groupByFeed;
	/**
	 * Play order code; any nonzero value is handed to Channel.getComparator when grouping.
	 */
	private int sortOrder;
	
	public DynamicFeedPostProcessor(boolean groupByFeed, int sortOrder)
	{
		this.groupByFeed = groupByFeed;
		this.sortOrder = sortOrder;
	}
	
	@Override
	public void postProcessItems(ItemList items)
	{
		if (groupByFeed)
		{
			// When grouping with order 0, items keep their incoming order untouched.
			if (sortOrder != 0)
			{
				// The result is built in a separate list and copied back, because items is only
				// cleared after the map has been built from it.
				ItemList sortedItems = new ItemList();
				LinkedHashMap<Channel, List<Item>> map = buildChannelItemMap(items);
				// The LinkedHashMap keeps channels in first-seen order, so items A1, B1, A2 become
				// an A block followed by a B block.
				for (Channel channel : map.keySet())
				{
					List<Item> channelItems = map.get(channel);
					ChannelSorter.sort(channelItems, channel.getComparator(sortOrder));
					sortedItems.addAll(channelItems);
				}
				// Clear out initial list and add sorted items
				items.clear();
				items.addAll(sortedItems);
			}
		}
		else
		{
			// Not grouped by feed: the whole list is sorted with a single comparator
			if (sortOrder == 0)
			{
				// Orders 0 and 2 both use ItemComparator(2); any value other than 0, 1 or 2 leaves
				// the list unsorted.
				ChannelSorter.sort(items, new ItemComparator(2));
			} 
			else if (sortOrder == 2)
			{
				ChannelSorter.sort(items, new ItemComparator(2));
			}
			else if (sortOrder == 1)
			{
				ChannelSorter.sort(items, new ItemComparator(1));
			}
		}
	}
	
	private LinkedHashMap<Channel, List<Item>> buildChannelItemMap(ItemList items)
	{
		LinkedHashMap<Channel, List<Item>> map = new LinkedHashMap<Channel, List<Item>>();
		for (Item item : items)
		{
			Channel c = item.getChannel();
			// Channel is the map key, so grouping depends on Channel's equals and hashCode.
			if (map.get(c)==null)
			{
				map.put(c, new ArrayList<Item>());
			}
			List<Item> itemsForThisChannel = map.get(c);
			itemsForThisChannel.add(item);
		}
		return map;
	}
}
