/*
 * Selects a channel only when it passes two tests: a virtual-feed test and a category test.
 */
package com.welrifen.activity.playlist.audio;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.core.feed.Channel;

import java.util.List;

public class ChannelSelector implements IChannelSelector
{
    private List<Category> categories = null;
    private boolean includeVirtual = false;
   
    public ChannelSelector(List<Category> categories, boolean includeVirtual)
    {
        this.categories = categories;
        this.includeVirtual = includeVirtual;
    }
    
    @Override
    public boolean isSelected(Channel channel)
    {
        // Non-virtual channels always pass this test; virtual ones pass only when includeVirtual
        // is set.
        boolean selectedVirtual = true;
        if ( channel.isVirtual() )
        {
            selectedVirtual = channel.isVirtual() && includeVirtual;
        }
        
        boolean selectedCategory = false;
        // A null or empty category list accepts every channel; otherwise one shared category is
        // enough. For example, with categories [A, B] and a non-virtual channel in B only, both
        // tests pass and the channel is selected.
        if ( categories == null || categories.size() == 0 )
        {
            selectedCategory = true;
        }
        else
        {
            for (Category category : categories)
            {
                if ( channel.getCategories().contains(category) )
                {
                    selectedCategory = true;
                }
            }
        }
        
        return ( !selectedVirtual || !selectedCategory ) ? false : true;
    }

}
