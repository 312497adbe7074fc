/*
 * Screen for choosing the current playlist. It lists the user playlists first, then the three
 * built-in audio playlists, then one row per category, using each playlist's id as the row id. A
 * click switches PlaylistManager to that id, refreshes it and closes the screen. A long press on a
 * user-playlist row offers actions that are handled by PlaylistActions.
 */
package com.torvenex.android.activity.playlist;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvenex.android.activity.category.Category;
import com.torvenex.android.activity.podcast.filter.CategoryFeedFilter;
import com.torvenex.android.activity.simpleselector.SimpleMenuActivity;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.rss.RssManager;

public class PlaylistSelectorActivity extends SimpleMenuActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setOnCreateContextMenuListener(new PlaylistMenuBuilder(this));
	}
	
	protected void onResume() {
		super.onResume();
		resetListAdapter();
	}

	@Override
	public void doClick(ListView l, View v, int position, long id) {
		PlaylistManager.switchPlaylist(id);
		// Passing true calls updatePlaylist on the newly selected playlist before the screen
		// closes.
		PlaylistManager.getCurrentPlaylist(true);
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
 		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();        
  		// The row is read here from the adapter, while PlaylistMenuBuilder reads it from
  		// getRows(). Both look it up by the same list position.
  		SimpleMenuRow simpleMenuRow = (SimpleMenuRow)getAdapter().getItem(info.position);
   		return PlaylistActions.executeContextAction(this, simpleMenuRow, item);
	}

	@Override
	public String getSimpleTitle() {
		return "Select Audio Playlist";
	}

	@Override
	protected String getDescription() {
		String returnVal = "The playlist selected here determines the play order of audio files when using auto-play.";
		returnVal += "\n\nChanging the order of the feeds on the main feed screen will change the order within playlists.  Feeds can be reordered on the Feeds tab by long-pressing on a feed and then pressing 'move'";
		// The long-press hint is added only when at least one user playlist exists, because only
		// those rows have context-menu entries.
		if(PlaylistManager.getUserPlaylists().size()>0){
			returnVal+= "\n\nLong pressing on user playlists below will permit deleting and renaming of user playlists.";
		}
		return returnVal;
	}

	
	@Override
	protected String getFlurryDescription() {
		return "select playlist";
	}

	@Override
	public void addRows() {
		for(UserPlaylist playlist : PlaylistManager.getUserPlaylists()){
			// User-playlist rows carry the playlist object, and PlaylistMenuBuilder checks for
			// that object before it offers rename and delete. The built-in rows below pass null.
			addRow(new SimpleMenuRow(playlist.getDescription(), "", playlist.getIconResourceId(), playlist.getId(),playlist));
		}

		addRow(new SimpleMenuRow(new AudioPlaylist().getDescription(), 
									"", 
									new AudioPlaylist().getIconResourceId(), 
									new AudioPlaylist().getId(),
									null));

		addRow(new SimpleMenuRow(new AudioPlaylistNoGrouping().getDescription(), 
									"", 
									new AudioPlaylistNoGrouping().getIconResourceId(), 
									new AudioPlaylistNoGrouping().getId(),
									null));

		addRow(new SimpleMenuRow(new VirtualAudioPlaylist().getDescription(), 
									"", 
									new VirtualAudioPlaylist().getIconResourceId(), 
									new VirtualAudioPlaylist().getId(),
									null));

		// Category rows use the category id as the row id. setCurrentPlaylist later tests that
		// value with isCategoryPlaylist in order to build a CategoryPlaylist.
		for(Category category : RssManager.getCategoryAdapter().getContents()){
			addRow(new SimpleMenuRow(new StringBuilder().append("Category: ").append(category.getName()).toString() , 
									"", 
									new CategoryFeedFilter(category).getIconResourceId(), 
									category.getId()));
		}
	}
}
