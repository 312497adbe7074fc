package com.welrifen.core.updater.autodelete;

import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.item.Item;
import com.welrifen.util.MathUtil;

import java.util.Vector;

public class DownloadQueueAdder {

	/**
	 * Adds N enclosures to the download queue for a particular channel.
	 * Will not add enclosures that are already on disk.
	 * 
	 * @return The number of download slots used
	 */
	public static int addEnclosuresToDownloadQueue(DownloadQueue downloadQueue, Vector<Item> downloadCandidates, int numCanDownload, Channel channel) {
		int j;
		int numAdded = 0;

		// if the policy is on done, as needed, never, or keep latest sorted in reverse order...
		if (channel.getAutoDeletePolicy() == 2
				|| channel.getAutoDeletePolicy() == 1
				|| channel.getAutoDeletePolicy() == 0
				|| (channel.getAutoDeletePolicy() == 3 && AutoDeletePolicyKeepLatest.isReverseDirection(channel)))
		{
			// grab a list of the N most recent that are not on disk
			numCanDownload = MathUtil.ceil(numCanDownload, downloadCandidates.size());
			j = downloadCandidates.size() - 1;
	
			while (numAdded < numCanDownload) {
				downloadQueue.add(downloadCandidates.elementAt(j), false);
				
				numAdded++;
				j--;
			}
		}
		else if (channel.getAutoDeletePolicy() == 3)
		{		
			// queue the candidates among the first N items
			int maxEnclosuresToDownload = MathUtil.ceil(channel.getMaxEnclosuresToDownload(), channel.getItems().size());
			for (j = 0; j < maxEnclosuresToDownload; j++) {
				Item item = channel.getItems().get(j);
				if (downloadCandidates.contains(item))
				{
					downloadQueue.add(item, false);
				}
				numAdded++;
			}
		}
		
		return numAdded;
	}
	
	public static Vector<Item> getDownloadCandidates(Channel channel) {

		Vector<Item> candidates = new Vector<Item>();
		Item item;
		for (int j = 0; j < channel.getItems().size(); j++) {
			item = channel.getItems().get(j);
			// Only NEW, non-news, non-YouTube items whose enclosure is not yet on disk are
			// candidates, kept in channel order.
			if (item.getType() != Item.ItemTypes.NEWS 
					&& item.getType() != Item.ItemTypes.YOUTUBE
					&& item.getConsumedState() == Item.ConsumedStates.NEW 
					&& !item.isOnDisk()) {
				candidates.add(item);
			}
		}

		return candidates;

	}
	

}
