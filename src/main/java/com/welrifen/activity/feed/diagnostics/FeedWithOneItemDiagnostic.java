/*
 * Warns when a channel has exactly one item. A repair that switches the identifier from title (0)
 * to GUID (3) is offered only when the identifier is 0; otherwise the repairer stays null, so
 * ChannelDiagnosis.repair returns false and the message asks for a manual change instead. Channels
 * with zero items or more than one pass.
 */
package com.welrifen.activity.feed.diagnostics;

import com.welrifen.core.feed.Channel;

public class FeedWithOneItemDiagnostic 
{
	ChannelDiagnosis run(final Channel channel)
	{
		if( channel.getItems().size() == 1 )
		{
			String message = "";
			ChannelDiagnosis.IRepair repairer = null;
			
			if( channel.getItemIdentifier() == 0 )
			{
				repairer = new ChannelDiagnosis.IRepair() 
				{
					@Override
					public void repair() 
					{
						channel.setItemIdentifier(3);									
					}
				};
			
				message = 
					"If you expect only one item for this feed, then you can ignore this warning.\n\n" +
					"Press here to repair.";
			}
			else
			{
				message =
					"We are unable to auto repair.  Manually changing the 'Episode Identifier' " +
					"feed option to a different value may resolve the problem.\n\n" +
					"If you try all the of Episode Identifiers and still see this message, " +
					"it is likely that the publisher only publishes one episode.";
			};
			
			return new ChannelDiagnosis(
					channel, 
					ChannelDiagnosis.DIAGNOSIS_WARNING,
					"Feed has only one item.",
					message,
					repairer);
		};
		
		return new ChannelDiagnosis(
				channel, 
				ChannelDiagnosis.DIAGNOSIS_OK,
				"Number of episodes is ok.",
				"",
				null);
	}

}
