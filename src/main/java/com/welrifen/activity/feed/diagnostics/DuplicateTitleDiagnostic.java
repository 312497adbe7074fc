/*
 * Counts repeated episode titles in an RSS 2.0 channel that identifies episodes by title, and
 * offers to switch the identifier to GUID when the channel has GUIDs, else to filename. Each
 * title's count starts at 0 for its first item, so titles x, x, x, y sum to 2.
 */
package com.welrifen.activity.feed.diagnostics;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import java.util.HashMap;

public class DuplicateTitleDiagnostic 
{
	ChannelDiagnosis run(final Channel channel)
	{
		// Item identifier 0 identifies episodes by title
		if( channel.getRssType() == Channel.RssType.RSS_20 && 
			channel.getItemIdentifier() == 0 )
		{

			HashMap<String,Integer> titleCounts = new HashMap<String,Integer>();	// <title,number of dupes>
			for( Item item : channel.getItems() )
			{
				String title = item.getTitle();
				if( titleCounts.containsKey(title) )
				{
					titleCounts.put(title, titleCounts.get(title)+1 );
				}
				else
				{
					titleCounts.put(title, 0 );
				}
			};
			
			int totalDuplicateTitles = 0;
			for(String key : titleCounts.keySet() )
			{
				totalDuplicateTitles += titleCounts.get(key);
			};
			
			// Any repeat gives a warning; the message names the media type the channel guesses for
			// itself.
			if( totalDuplicateTitles > 0 )
			{
				return new ChannelDiagnosis(
						channel, 
						ChannelDiagnosis.DIAGNOSIS_WARNING,
						"Feed has " + totalDuplicateTitles + " duplicate " + channel.guessMediaType().getDescription() + " titles",
						"Episode identifier should be set to GUID or filename\n\nPress here to repair.",
						new ChannelDiagnosis.IRepair() 
						{
							@Override
							public void repair() 
							{
								// 3 = GUID, 2 = filename
								if( channel.hasGuids() )
								{
									channel.setItemIdentifier(3);									
								}
								else
								{
									channel.setItemIdentifier(2);									
								}
							}
						});
			}
		};
		
		// Other feed types and identifiers skip the scan and pass.
		return new ChannelDiagnosis(
				channel, 
				ChannelDiagnosis.DIAGNOSIS_OK,
				"Episode titles are ok",
				"",
				null);
	};
	
}
