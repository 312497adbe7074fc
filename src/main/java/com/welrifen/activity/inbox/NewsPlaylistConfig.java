/*
 * Describes the fixed news playlist: every channel is selected, items are filtered to the NEWS
 * type, and no post-processing runs. NewsList passes it to Playlist to build its items.
 */
package com.welrifen.activity.inbox;

import com.welrifen.activity.playlist.AllChannelSelector;
import com.welrifen.activity.playlist.DoNothingPostProcessor;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.activity.playlist.IItemFilter;
import com.welrifen.activity.playlist.IPlaylistConfig;
import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.TypeItemFilter;
import com.welrifen.core.item.Item;

public class NewsPlaylistConfig implements IPlaylistConfig {
	@Override
	public IChannelSelector getChannelSelector() {
		return new AllChannelSelector();
	}
	
	@Override
	public IItemFilter[] getItemFilters() {
		// The single filter keeps only items whose type is NEWS.
		TypeItemFilter typeFilter = new TypeItemFilter(Item.ItemTypes.NEWS);		
		return new IItemFilter[] { typeFilter };
	}
	
	@Override
	public String getDescription() {
		return "";
	}
	
	@Override
	public long getId() {
		return 1;
	}
	
	@Override
	public String getName() {
		return "News";
	}

	@Override
	public int getIconResourceId() {
		// Android never assigns 0 as a resource id, so this config supplies no icon.
		return 0;
	}

	@Override
	public IPlaylistPostProcessor getPostProcessor() {
		return new DoNothingPostProcessor();
	}
}
