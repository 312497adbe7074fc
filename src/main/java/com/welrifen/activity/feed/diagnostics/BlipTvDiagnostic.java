/*
 * Warns when a channel URL begins with the Blip TV prefix and reports OK otherwise; neither result
 * carries a repair action, so ChannelDiagnosis.repair returns false for it. The prefix match is
 * case-sensitive.
 */
package com.welrifen.activity.feed.diagnostics;

import com.welrifen.core.feed.Channel;

public class BlipTvDiagnostic 
{
	private static final String BLIP_URL_SNIP = "http://blip.tv";

	ChannelDiagnosis run(Channel channel) 
	{
		if( channel.getUrl().startsWith( BLIP_URL_SNIP ) )
		{
			return new ChannelDiagnosis(
					channel, 
					ChannelDiagnosis.DIAGNOSIS_WARNING,
					"This is a Blip TV feed.  Blip TV does not allow downloading video files from mobile applications",
					"",
					null);
		}
		else 
		{
			return new ChannelDiagnosis(
					channel, 
					ChannelDiagnosis.DIAGNOSIS_OK,
					"This is ok, not a Blip TV feed",
					"",
					null);
		}

	}

}
