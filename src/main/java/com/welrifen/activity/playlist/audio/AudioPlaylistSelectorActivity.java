/*
 * Shows the audio playlists to choose from, with the current one marked. The list starts with two
 * rows that open an editor for a new dynamic or user playlist, then the dynamic and user
 * playlists, the three fixed playlists and one playlist per category. Picking a playlist row
 * switches the manager to it, refreshes it and closes the screen. The context menu builder reads
 * these same rows by position to offer edit and delete.
 */
package com.welrifen.activity.playlist.audio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.category.CategoryAdapter;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistConfig;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistEditor;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.activity.playlist.user.UserPlaylistConfig;
import com.welrifen.activity.playlist.user.UserPlaylistEditor;
import com.welrifen.activity.podcast.filter.CategoryFeedFilter;
import com.welrifen.menus.PopupMenu;
import com.welrifen.menus.SimpleMenuActivity;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.themes.ThemedIcons;

public class AudioPlaylistSelectorActivity extends SimpleMenuActivity
{
    /**
     * Row ids for the two create rows. doClick tests them before treating any other id as a
     * playlist id, so they must differ from every playlist id.
     */
    private static final int CREATE_NEW_DYNAMIC_PLAYLIST_ID = -5;
    private static final int CREATE_NEW_USER_PLAYLIST_ID = -6;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Menu shown when user presses context menu button
        getListView().setOnCreateContextMenuListener(new PlaylistContextMenuBuilder(this));        
    }    // onCreate

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list is reset on each resume rather than once in onCreate.
        resetListAdapter(true);
    }
    
    @Override
    public void addRows()
    {
        getAdapter().setActivity(this);
        SimpleMenuRow rowCreateDynamicPlaylist = new SimpleMenuRow("Create dynamic playlist", 
                "Order of feeds on feed tab determines play order", 
                ThemedIcons.getActionId(ThemedIcons.ActionIcon.Add),
                CREATE_NEW_DYNAMIC_PLAYLIST_ID);        
        addRow(rowCreateDynamicPlaylist);
   
        SimpleMenuRow rowCreateUserPlaylist = new SimpleMenuRow("Create user playlist", 
                "You can arrange the play order",
                ThemedIcons.getActionId(ThemedIcons.ActionIcon.Add),CREATE_NEW_USER_PLAYLIST_ID);        
        addRow(rowCreateUserPlaylist);
     
        // Id of the current playlist; each row compares its own id with this value to decide
        // whether it shows as selected. The manager must already have a current playlist.
        long currentPlayist = AudioPlaylistManager.getInstance().getCurrentPlaylist().getConfig().getId();
   
        // dynamic playlists
        for ( Playlist playlist : AudioPlaylistManager.getInstance().getDynamicPlaylists().list() )
        {
          // Dynamic and user rows carry the playlist object and a context button, and
          // PlaylistContextMenuBuilder reads that object to choose the edit and delete items.
          SimpleMenuRow row = new SimpleMenuRow("Dynamic - " + playlist.getConfig().getName(),
                                                "", 
                                                playlist.getConfig().getIconResourceId(),
                                                playlist.getConfig().getId(),        
                                                currentPlayist == playlist.getConfig().getId(),
                                                playlist);
          row.setShowContextButton(true);        
          addRow(row); 
        }
        
        // user playlists
        for ( UserPlaylist playlist : AudioPlaylistManager.getInstance().getUserPlaylists().list() )
        {
            SimpleMenuRow row = new SimpleMenuRow("User - " + playlist.getConfig().getName(),
                    "", 
                    playlist.getConfig().getIconResourceId(),
                    playlist.getConfig().getId(),        
                    currentPlayist == playlist.getConfig().getId(),
                    playlist);
            row.setShowContextButton(true);        
            addRow(row); 
        }

        // The three fixed playlists carry no object, so they get no context menu items. Their ids
        // are the fixed ids that setCurrentPlaylist tests first.
        addRow(new SimpleMenuRow(new AudioPlaylistConfig().getDescription(),
                                 "",
                                 new AudioPlaylistConfig().getIconResourceId(),
                                 new AudioPlaylistConfig().getId(),
                                 currentPlayist == new AudioPlaylistConfig().getId()));

        addRow(new SimpleMenuRow(new AudioPlaylistNoGroupingConfig().getDescription(),
                                 "",
                                 new AudioPlaylistNoGroupingConfig().getIconResourceId(),
                                 new AudioPlaylistNoGroupingConfig().getId(),
                                 currentPlayist == new AudioPlaylistNoGroupingConfig().getId()));
        
        addRow(new SimpleMenuRow(new VirtualAudioPlaylistConfig().getDescription(),
                                 "",
                                 new VirtualAudioPlaylistConfig().getIconResourceId(),
                                 new VirtualAudioPlaylistConfig().getId(),
                                 currentPlayist == new VirtualAudioPlaylistConfig().getId()));
        
        // category playlists
        for(Category category : CategoryAdapter.getInstance().getContents())
        {
            // Category rows use the category id as the row id, and switchPlaylist hands that id to
            // setCurrentPlaylist, where it must pass Playlist.isCategoryPlaylist to get a
            // CategoryPlaylistConfig.
            addRow(new SimpleMenuRow("Category: " + category.getName(),
                                      "",
                                      new CategoryFeedFilter(category).getIconResourceId(),
                                      category.getId(),
                                      currentPlayist == category.getId()));
        }
    }    //  addRows

    /**
     * The editor receives the shared PopupMenu's adapter-reset listener as its update callback.
     */
    private AudioPlaylistEditor.IPlaylistUpdate getListener()
    {
        AudioPlaylistEditor.IPlaylistUpdate listener = PopupMenu.getInstance().getAdapterResetListener();
        return listener;
    }
    
    @Override
    public void doClick(ListView l, View v, int position, long id)
    {
      if ( id == CREATE_NEW_DYNAMIC_PLAYLIST_ID )
      {
        // Both create paths open the same editor with a fresh config and the CREATE action; only
        // the editor helper and the config type differ.
        new AudioPlaylistEditor().show(new DynamicPlaylistEditor(), (Activity) v.getContext(), new DynamicPlaylistConfig(),
                AudioPlaylistEditor.Action.CREATE, getListener());
      }
      else if ( id == CREATE_NEW_USER_PLAYLIST_ID )
      {
        new AudioPlaylistEditor().show(new UserPlaylistEditor(), (Activity) v.getContext(), new UserPlaylistConfig(),
                AudioPlaylistEditor.Action.CREATE, getListener());
      }
      else
      {
        // If selecting an audio playlist, that's it
        AudioPlaylistManager.getInstance().switchPlaylist(id);
        // switchPlaylist announces the new playlist before it has been refreshed. This call
        // refreshes it and announces the update, and then the screen closes.
        AudioPlaylistManager.getInstance().updatePlaylist();
        finish();
      }
    }    //  doClick()
    
    @Override
    protected boolean isShowDescription()
    {
      return false;
    }

    @Override
    public String getSimpleTitle()
    {       
          return "Audio Playlist";
    }

    @Override
    public String getDescription()
    {
        // Append some help to the main description
        String message = "The playlist selected here determines the episode play order.";

        message += "\n\n";
        message += "You can change the order of the feeds on the feeds tab.";

        return message;
    }
    

}    // class AudioPlaylistSelectorActivity
