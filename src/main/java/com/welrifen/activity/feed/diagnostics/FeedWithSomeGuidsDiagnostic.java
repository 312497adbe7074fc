/*
 * Warns when an RSS 2.0 channel identifies episodes by GUID (identifier 3) while only some of its
 * episodes carry GUIDs, and offers to switch the identifier to title (0). All other channels pass.
 */
package com.welrifen.activity.feed.diagnostics;

import com.welrifen.core.feed.Channel;

public class FeedWithSomeGuidsDiagnostic 
{
	ChannelDiagnosis run(final Channel channel)
	{
		if( channel.getRssType() == Channel.RssType.RSS_20 && 
			channel.getItemIdentifier() == 3 && 
			channel.hasSomeGuids() )
		{
			return new ChannelDiagnosis(
					channel, 
					ChannelDiagnosis.DIAGNOSIS_WARNING,
					"Feed has unique identifiers for some episodes but not all (GUIDs).",
					"We can fix the episode identifier feed option for you.\n\nPress here to repair.",
					new ChannelDiagnosis.IRepair() 
					{
						@Override
						public void repair() 
						{
							channel.setItemIdentifier(0);									
						}
					});
		};
		
		return new ChannelDiagnosis(
				channel, 
				ChannelDiagnosis.DIAGNOSIS_OK,
				"Episode GUIDs (some) are ok",
				"",
				null);
		
	}
	

}
