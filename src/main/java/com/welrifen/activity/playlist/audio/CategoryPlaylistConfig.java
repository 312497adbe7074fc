/*
 * Configures a playlist for one category. It takes the channels in that category and the audio
 * items that pass the download-queue and on-disk filters, and it applies no post-processing. The
 * constructor's id is both the category id used for the lookup and the playlist id.
 */
package com.welrifen.activity.playlist.audio;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.playlist.DoNothingPostProcessor;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.activity.playlist.IItemFilter;
import com.welrifen.activity.playlist.IPlaylistConfig;
import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.NotInDownloadQueueFilter;
import com.welrifen.activity.playlist.OnDiskItemFilter;
import com.welrifen.activity.playlist.TypeItemFilter;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

public class CategoryPlaylistConfig implements IPlaylistConfig
{
    public long id = -1;

    public CategoryPlaylistConfig(long id)
    {
        this.id = id;
    }

    @Override
    public IChannelSelector getChannelSelector()
    {
         // The category is looked up once, when the selector is built, not once per channel.
         final Category category = RssManager.findCategory(id);
         return new IChannelSelector()
         {
             @Override
             public boolean isSelected(Channel channel)
             {
                 return channel.getCategories().contains(category);
             }
         };       
    }

    @Override
    public IItemFilter [] getItemFilters()
    {
      // Items must be audio, pass NotInDownloadQueueFilter and pass OnDiskItemFilter(true); a new
      // array is built on each call.
      return new IItemFilter[]
        {
          new TypeItemFilter(Item.ItemTypes.AUDIO),      
          new NotInDownloadQueueFilter(),        
          new OnDiskItemFilter(true)
        };
    }

    @Override
    public String getName()
    {
        return "Audio";
    }

    @Override
    public String getDescription()
    {
      // Falls back to a fixed text when no category has this id, so the playlist still gets a
      // label.
      Category category = RssManager.findCategory(getId());
      return (category != null) ? "Category playlist: " + category.getName() :
                                  "Category playlist not found";
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public int getIconResourceId()
    {
        return 0;
    }

    @Override
    public IPlaylistPostProcessor getPostProcessor()
    {
        return new DoNothingPostProcessor();
    }

}
