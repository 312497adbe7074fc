/*
 * Finds the playlist item that matches a spoken query. The first pass returns the first item whose
 * channel title or item title contains the query, ignoring case. Only if that fails, a second pass
 * returns the first item that has a single title word, then a channel word, within edit distance 2
 * of the whole query. Otherwise it returns null.
 */
package com.welrifen.mediaplayer.auto;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.core.item.Item;

import org.apache.commons.lang.StringUtils;

public class VoiceSearcher {

	public Item search(Playlist currentPlaylist, String query) {

		for (Item item : currentPlaylist.getItems()) {
			if (item.getChannel().getTitle().toLowerCase().contains(query.toLowerCase())) {
				return item;
			}
			if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
				return item;
			}
		}
		
		// No substring match, fall back to a fuzzy match on single words
		for (Item item : currentPlaylist.getItems()) {
			for (String word : item.getTitle().split(" ")) {
				int levenshteinDistance = StringUtils.getLevenshteinDistance(word.toLowerCase(), query.toLowerCase());
				// E.g. the query "podcst" against the word "podcast" has distance 1 and matches;
				// multi-word queries rarely pass, since they are compared with single words.
				if (levenshteinDistance <= 2) {
					return item;
				}
			}
			for (String word : item.getChannel().getTitle().split(" ")) {
				int levenshteinDistance = StringUtils.getLevenshteinDistance(word.toLowerCase(), query.toLowerCase());
				if (levenshteinDistance <= 2) {
					return item;
				}
			}
		}

		return null;
	}
}
