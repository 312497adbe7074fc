/*
 * Runs five fixed checks over a channel's items. Each check returns a ChannelDiagnosis of OK or
 * WARNING, with text for the user. areAllDiagnosticsOk reduces the list to one verdict. The checks
 * only read the channel; the sort-order check sorts a separate copy.
 */
package com.torvenex.rss;

import com.torvenex.rss.item.RssItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChannelDiagnostics {

	/**
	 * Returns true for an empty list. It returns false at the first non-OK result.
	 */
	public static boolean areAllDiagnosticsOk(List<ChannelDiagnosis> diagnostics) {
		for (ChannelDiagnosis diagnosic : diagnostics) {
			if (diagnosic.result != ChannelDiagnosis.DIAGNOSIS_OK) {
				return  false;
			}
		}
		return  true;
	}
	
	public static List<ChannelDiagnosis> runDiagnostics(RssChannel channel) {
		List<ChannelDiagnosis> result = new ArrayList<ChannelDiagnosis>();
		// The returned list keeps this call order, one entry per check.
		result.add(runDiagnosticMediaFilenames(channel));
		result.add(runDiagnosticDuplicateTitles(channel));
		result.add(runDiagnosticFeedWithOneItem(channel));
		result.add(runDiagnosticFeedWithItemsOutOfOrder(channel));
		result.add(runDiagnosticFeedWithNoGuids(channel));
		return result;
	}
	
	private static ChannelDiagnosis runDiagnosticMediaFilenames(RssChannel channel) {
		final HashMap<String, Integer> map = new HashMap<String, Integer>();
		RssItem item;
		
		for (Iterator<RssItem> i = channel.getItems().iterator(); i.hasNext(); ) {
			item = i.next();
			String key = item.getFilename();	
			// The first time a key is seen it is stored as 0, and each later sighting adds 1, so
			// the sum equals the number of extra copies. For example, three items named a.mp3 give
			// 0, 1, 2, so the stored value is 2 and dupcount is 2. Only items that have a filename
			// can raise a count.
			if ((item.hasFilename()) && (map.containsKey(key))) {
				map.put(key, map.get(key)+1);
			} else {
				map.put(key, 0);
			}
		}
		
		int dupcount = 0;
		for (Iterator<String> i = map.keySet().iterator(); i.hasNext(); ){
			String key = i.next();
			dupcount += map.get(key);
		}

		if (dupcount > 0) {
			ChannelDiagnosis diagnosis = new ChannelDiagnosis(ChannelDiagnosis.DIAGNOSIS_WARNING,
					"Feed has " + dupcount + " duplicate episode filenames",
					"Try enabling the 'Make filename unique' feed option");
			return diagnosis;
		} else {
			ChannelDiagnosis diagnosis = new ChannelDiagnosis(ChannelDiagnosis.DIAGNOSIS_OK,
					"Episode filenames are ok",
					"");
			return diagnosis;
		}
	}
	
	private static ChannelDiagnosis runDiagnosticDuplicateTitles(RssChannel channel) {
		final HashMap<String, Integer> map = new HashMap<String, Integer>();
		RssItem item;
		
		for (Iterator<RssItem> i = channel.getItems().iterator(); i.hasNext(); ) {
			item = i.next();
			String key = item.getTitle();	
			// Every title is counted, null included. For example, titles A, B, A, A leave A at 2
			// and B at 0, so dupcount is 2.
			if (map.containsKey(key)) {
				map.put(key, map.get(key) + 1);
			} else {
				map.put(key, 0);
			}
		}
		
		int dupcount = 0;
		for (Iterator<String> i = map.keySet().iterator(); i.hasNext(); ){
			String key = i.next();
			dupcount += map.get(key);
		}

		if (dupcount > 0) {
			ChannelDiagnosis diagnosis = new ChannelDiagnosis(
					ChannelDiagnosis.DIAGNOSIS_WARNING,
					"Feed has " + dupcount + " duplicate " + channel.guessMediaType().getDescription() + " titles",
					"Try changing the 'Episode Identifier' feed option to a value other than 'Title';  GUID is the best one to try first."
					);
			return diagnosis;
		} else {
			ChannelDiagnosis diagnosis = new ChannelDiagnosis(
					ChannelDiagnosis.DIAGNOSIS_OK,
					"Item titles are ok",
					"");
			return diagnosis;
		}
	}

	private static ChannelDiagnosis runDiagnosticFeedWithOneItem(RssChannel channel) {
		// Only exactly one item gives a warning; a channel with no items counts as OK.
		if (channel.getItems().size() == 1) {
			ChannelDiagnosis diagnosis = new ChannelDiagnosis(
					ChannelDiagnosis.DIAGNOSIS_WARNING,
					"Feed has only one item.",
					"If you expect only one item for this feed, then you can ignore this warning.\n" +
					"Otherwise, try changing the 'Item Identifier' feed option to a value other than 'Title';  GUID is the best one to try first.");
			return diagnosis;
		} else {
			ChannelDiagnosis diagnosis = new ChannelDiagnosis(
					ChannelDiagnosis.DIAGNOSIS_OK,
					"Number of episodes is ok",
					"");
			return diagnosis;
		}
	}

	private static ChannelDiagnosis runDiagnosticFeedWithItemsOutOfOrder(RssChannel channel) {
		// Copies the items into a separate channel and sorts that copy, so the real channel's
		// order is left as it is.
		RssChannel sortedChannel = new RssChannel();
		sortedChannel.getItems().addAll(channel.getItems());
		sortedChannel.setItemSortOrder(1);
		sortedChannel.sortItems();
		for (int i=0; i < channel.getItems().size(); i++) {
			// Compares titles position by position and warns at the first mismatch. Two items with
			// equal titles in swapped places therefore still count as sorted.
			if (!channel.getItems().get(i).getTitle().equals(sortedChannel.getItems().get(i).getTitle())) {
				ChannelDiagnosis diagnosis = new ChannelDiagnosis(
						ChannelDiagnosis.DIAGNOSIS_WARNING,
						"Feed episodes are not sorted.",
						"Try setting 'Sort Order' and/or 'Full fetch' feed option if some episodes are missing or they are displayed out of order.");
				return diagnosis;
			}
		}
		
		ChannelDiagnosis diagnosis = new ChannelDiagnosis(
				ChannelDiagnosis.DIAGNOSIS_OK,
				"Items are sorted properly",
				"");
		return diagnosis;
	}

	private static ChannelDiagnosis runDiagnosticFeedWithNoGuids(RssChannel channel) {
		// The warning comes from the channel's own hasGuids answer; the items are not examined
		// here.
		if (!channel.hasGuids()) {
			ChannelDiagnosis diagnosis = new ChannelDiagnosis(
					ChannelDiagnosis.DIAGNOSIS_WARNING,
					"Feed does not have unique identifiers for episodes (GUIDs).",
					"Try changing the 'Item Identifier' feed option to a value other than 'GUID'\n" +
					"Title is a good one to try first.");
			return diagnosis;
		} else {
			ChannelDiagnosis diagnosis = new ChannelDiagnosis(
					ChannelDiagnosis.DIAGNOSIS_OK,
					"Feed GUIDs are ok",
					"");
			return diagnosis;
		}
	}	

}
