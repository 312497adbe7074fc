/*
 * Builds the long-press menu for the playlist selector. It offers edit and delete for user
 * playlists and for dynamic playlists, and nothing for other rows. The row is found in the
 * selector's row list by the adapter position.
 */
package com.welrifen.activity.playlist.audio;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistConfig;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.menus.MenuBuilder;
import com.welrifen.menus.SimpleMenuRow;

public class PlaylistContextMenuBuilder extends MenuBuilder implements View.OnCreateContextMenuListener
{  
    private AudioPlaylistSelectorActivity playlistSelectorActivity = null;
    
    public PlaylistContextMenuBuilder(AudioPlaylistSelectorActivity playlistSelectorActivity)
    {
        this.playlistSelectorActivity = playlistSelectorActivity;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        Context context = view.getContext();
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The adapter position indexes the activity's row list, so both must hold rows in the same
        // order.
        SimpleMenuRow row = playlistSelectorActivity.getRows().get(adapterMenuInfo.position);

        Object object = row.getObject();

        // Rows without an object, such as the fixed and category rows, get an empty menu.
        if ( object != null)
        {
          // The user playlist test comes before the general Playlist test, so user rows get the
          // user items.
          if ( object instanceof UserPlaylist )
          {
            menu.setHeaderTitle("User Playlist");
            addItem(context, menu, EDIT_USER_PLAYLIST_ID);            
            addItem(context, menu, DELETE_USER_PLAYLIST_ID);
          }
          else if ( object instanceof Playlist )
          {
             Playlist playlist = (Playlist)object;
             // A Playlist whose config is not a DynamicPlaylistConfig gets no items.
             if ( playlist.getConfig() instanceof DynamicPlaylistConfig )
             {
                menu.setHeaderTitle("Dynamic Playlist");
                addItem(context, menu, EDIT_DYNAMIC_PLAYLIST_ID);            
                addItem(context, menu, DELETE_DYNAMIC_PLAYLIST_ID);
             }
          }
        }
    }
}
