/*
 * Holds one diagnostic result for a channel: OK or warning, its text and recommendation, and an
 * optional repair action. repair runs that action, then saves the channel, refreshes it and queues
 * it for sync.
 */
package com.welrifen.activity.feed.diagnostics;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.sync.FeedSynchronizer;

public class ChannelDiagnosis 
{
	public static final int DIAGNOSIS_OK = 0;
	public static final int DIAGNOSIS_WARNING = 1;
	
	public int result = DIAGNOSIS_OK; 
	public String diagnosis = "";
	public String recommendation = "";
	
	/**
	 * Null when the finding cannot be fixed automatically.
	 */
	private IRepair repairer = null;
	private Channel channel = null;
	
	public interface IRepair
	{
		void repair();
	};
	
	public ChannelDiagnosis(Channel channel, int resultType, String diagnosis, String recommendation, IRepair repair)
	{
		this.result = resultType;
		this.diagnosis = diagnosis;
		this.recommendation = recommendation;
		this.repairer = repair;
		this.channel = channel;
	}

	public boolean repair() 
	{
		boolean repaired = true;
		if (repairer != null)
		{
			// Repair, update and refresh the feed
			repairer.repair();
			// The repair action runs first so that the save, refresh and sync that follow all see
			// the changed settings.
			RssManager.updateChannel(channel, false); 
			RssManager.refreshChannel(channel, true);
			
			// Sync the feed
			FeedSynchronizer.getInstance().addPendingFeedChange(channel, false);
		}
		else
		{
			// Without a repair action nothing is changed or saved.
			repaired = false;
		};
		
		return repaired;
	}
	
	
}
