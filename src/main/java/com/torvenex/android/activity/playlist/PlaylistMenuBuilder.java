/*
 * Builds the long-press menu for the playlist selector. It finds the pressed row by its adapter
 * position. Only rows whose object is a UserPlaylist get the "Playlist" header and the rename and
 * delete entries; all other rows get an empty menu.
 */
package com.torvenex.android.activity.playlist;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.welrifen.menus.MenuBuilder;

public class PlaylistMenuBuilder extends MenuBuilder implements View.OnCreateContextMenuListener {
	private PlaylistSelectorActivity playlistSelectorActivity = null;
	
	public PlaylistMenuBuilder(PlaylistSelectorActivity p){
		playlistSelectorActivity = p;
	}	
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  		
  		Context context = v.getContext();  

  	    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
  	    // The adapter position indexes the activity's row list directly, which relies on the list
  	    // view showing the rows in the order they were added.
  	    SimpleMenuRow row = (SimpleMenuRow) playlistSelectorActivity.getRows().get(adapterMenuInfo.position);
    	final Object object = row.getObject();

  	    if(object!=null) {
  	    	if(object instanceof UserPlaylist){
  	  			menu.setHeaderTitle("Playlist");
  	    		addItem(context, menu, RENAME_PLAYLIST_ID);
  	    		addItem(context, menu, DELETE_PLAYLIST_ID);
  	    	}
  	    }
 	}
}
