/*
 * Counts repeated episode filenames in a channel whose filenames are not made unique, and offers
 * to switch that option on. Each filename's counter starts at 0 and rises by one per repeat, so
 * the sum is the number of extra copies; for filenames a, a, a, b the counts are 2 and 0, giving
 * 2.
 */
package com.welrifen.activity.feed.diagnostics;

import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;

import java.util.HashMap;

public class DuplicateFilenameDiagnostic 
{
	ChannelDiagnosis run(final Channel channel) 
	{
		// When unique filenames are already on, the check passes without scanning.
		if( channel.isMakeFilenamesUnique() == false )
		{
			HashMap<String,Integer> filenamesWithCounter = new HashMap<String,Integer>();
			
			for(Item item : channel.getItems())
			{
				String identifier = item.getFilename();
				// Items without a filename are never counted as repeats.
				if( item.hasFilename() && filenamesWithCounter.containsKey(identifier) )
				{
					int counter = filenamesWithCounter.get(identifier);
					filenamesWithCounter.put(identifier, counter + 1);
				}
				else
				{
					filenamesWithCounter.put(identifier, 0);
				};
			};
			
			int duplicates = 0;
			for(String key : filenamesWithCounter.keySet())
			{
				int count = filenamesWithCounter.get(key);
				duplicates += count;
			};
			
			if( duplicates > 0 )
			{
				return new ChannelDiagnosis(
						channel, 
						ChannelDiagnosis.DIAGNOSIS_WARNING,
						"Feed has " + duplicates + " duplicate episode filenames.",
						"We can correct this for you by enabling the 'Make filenames unique' feed option.\n\nPress here to repair.",
						new ChannelDiagnosis.IRepair() 
						{
							@Override
							public void repair() 
							{
								channel.setMakeFilenamesUnique(true);
								
							}
						});
				
			};
		};
		
		return new ChannelDiagnosis(
				channel, 
				ChannelDiagnosis.DIAGNOSIS_OK,
				"Episode filenames are ok",
				"",
				null);
		
	}
	

}
