/*
 * Warns when a channel kept in feed order (sort order 0) would change if sorted with order 1, and
 * offers to set order 1. It copies the items into a throwaway Channel, sorts that copy and
 * compares titles position by position; the first title that differs gives the warning.
 */
package com.welrifen.activity.feed.diagnostics;

import com.welrifen.core.feed.Channel;

public class EpisodeSortingDiagnostic 
{

	ChannelDiagnosis run(final Channel channel)
	{
		// Show a warning if the sort order is 'as is' (0) and 
		// the RSS feed is not currently sorted.
		if( channel.getItemSortOrder() == 0 )
		{
			Channel sortedChannel = new Channel();
			// Only the new list is sorted, so the channel's own item order stays as it is.
			sortedChannel.getItems().addAll(channel.getItems());
			sortedChannel.setItemSortOrder(1);
			sortedChannel.sortItems();
			
			for(int i = 0; i < channel.getItems().size(); i++)
			{
				String currentChannelItemTitle = channel.getItems().get(i).getTitle();
				String sortedChannelItemTitle = sortedChannel.getItems().get(i).getTitle();
				if( currentChannelItemTitle.equals(sortedChannelItemTitle) == false )
				{
					return new ChannelDiagnosis(
						channel, 
						ChannelDiagnosis.DIAGNOSIS_WARNING,
						"Episodes are not sorted.",
						"Feed should be configured to sort\n\nPress here to repair.",
						new ChannelDiagnosis.IRepair() 
						{
							@Override
							public void repair() 
							{
								channel.setItemSortOrder(1);									
							}
						});
				}
			};
		};
		
		// Reached when the sort order is not 0 or when every title already matches its sorted
		// position.
		return new ChannelDiagnosis(
				channel, 
				ChannelDiagnosis.DIAGNOSIS_OK,
				"Episode sorting is ok",
				"",
				null);
		
	}
	
}
