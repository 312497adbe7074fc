/*
 * Holds the editable settings of a dynamic playlist and turns them into the objects that build it.
 * These are a channel selector from the categories and the include-virtual flag, three fixed item
 * filters, and a post processor from group-by-feed and play order. Each of these getters creates a
 * new object from the current field values, so an object returned earlier does not see later
 * changes. The no-argument constructor gives an empty name, both flags on and no categories.
 */
package com.welrifen.activity.playlist.dynamic;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.activity.playlist.IItemFilter;
import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.NotInDownloadQueueFilter;
import com.welrifen.activity.playlist.OnDiskItemFilter;
import com.welrifen.activity.playlist.TypeItemFilter;
import com.welrifen.activity.playlist.audio.ChannelSelector;
import com.welrifen.activity.playlist.audio.IEditablePlaylistConfig;
import com.welrifen.core.item.Item;
import com.welrifen.themes.ThemedIcons;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Dynamic playlists select audio episodes that are on disk and not in the download queue,
 * optionally limited to a category.
 * 
 * They can optionally be grouped by feed and ordered by the configured play order.
 * 
 */
public class DynamicPlaylistConfig implements IEditablePlaylistConfig
{
	/**
	 * Stays 0 until a database insert assigns the row id.
	 */
	private long id=0;
	private String name;
	private boolean groupByFeed;
	private boolean includeVirtual;
	/**
	 * Defaults to 2, which the post processor sorts with ItemComparator(2) when not grouped.
	 */
	private int playOrder = 2;
	/**
	 * Returned by getCategories without copying, so callers edit it in place; empty means no
	 * category filter, and CategoryViewHandler leaves at most one entry.
	 */
	private List<Category> categories;
	
	public DynamicPlaylistConfig(String name, boolean groupByFeed, boolean includeVirtual, List<Category> categories)
	{
		this.name = name;
		this.groupByFeed = groupByFeed;
		this.includeVirtual = includeVirtual;
		this.categories = categories;
	}


	public DynamicPlaylistConfig()
	{
		this("", true, true, new ArrayList<Category>());
	}

	public int getPlayOrder()
	{
		return playOrder;
	}

	public void setPlayOrder(int playOrder)
	{
		this.playOrder = playOrder;
	}

	public List<Category> getCategories()
	{
		return categories;
	}
	
	public boolean isGroupByFeed()
	{
		return groupByFeed;
	}

	public void setGroupByFeed(boolean groupByFeed)
	{
		this.groupByFeed = groupByFeed;
	}

	public void setIncludeVirtual(boolean includeVirtual)
	{
		this.includeVirtual = includeVirtual;
	}

	public boolean isIncludeVirtual()
	{
		return includeVirtual;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public IItemFilter[] getItemFilters()
	{
		// A new array is built on each call: audio type only, NotInDownloadQueueFilter, and
		// OnDiskItemFilter(true).
		return new IItemFilter[]{new TypeItemFilter(Item.ItemTypes.AUDIO), new NotInDownloadQueueFilter(), new OnDiskItemFilter(true)};
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public int getIconResourceId()
	{
		return ThemedIcons.getActionId(ThemedIcons.ActionIcon.Dynamic);
	}

	public String getDescription()
	{
		// The description is just the playlist name.
		return name;
	}

	public IChannelSelector getChannelSelector()
	{
		return new ChannelSelector(categories, includeVirtual);
	}
	
	public IPlaylistPostProcessor getPostProcessor()
	{
		return new DynamicFeedPostProcessor(groupByFeed, playOrder);
	}
}
