/*
 * Builds the playlist selector's rows: three fixed playlist kinds, each labelled by a fresh
 * instance's getDescription(), then one row per category from RssManager's category adapter.
 */
package com.torvenex.android.activity.playlist;

import android.content.Context;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.category.Category;
import com.torvenex.android.activity.podcast.filter.CategoryFeedFilter;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;
import com.torvenex.rss.RssManager;

public class PlaylistSelectorAdapter extends SimpleMenuRowAdapter {

	public PlaylistSelectorAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {
		// The playlist objects are created only to read their description; all three rows share
		// the audio icon and carry no id.
		addRow(new SimpleMenuRow(new AudioPlaylist().getDescription(), "", R.drawable.media_audio_64));
		addRow(new SimpleMenuRow(new AudioPlaylistNoGrouping().getDescription(), "", R.drawable.media_audio_64));
		addRow(new SimpleMenuRow(new VirtualAudioPlaylist().getDescription(), "", R.drawable.media_audio_64));

		// Category rows come after the three fixed rows and pass the category id as a fourth
		// argument, so with no categories the list has only three rows.
		for(Category c : RssManager.getCategoryAdapter().getCategories()){
			addRow(new SimpleMenuRow("Category: " + c.getName(), "",  new CategoryFeedFilter(c).getIconResourceId(), c.getId()));
		}

	}
}
