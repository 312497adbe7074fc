/*
 * Shows a dialog whose first row creates a new playlist and whose following rows are the existing
 * user playlists. Picking a row adds the given episodes to that playlist, opening the editor first
 * when a new one is wanted. Adding reverses the episode list, appends the playable ones, updates
 * the manager's playlist and then calls the optional completion listener.
 */
package com.welrifen.activity.playlist.user;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistEditor;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.core.item.Item;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.menus.SimpleMenuRowAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserPlaylistSelector
{
    public interface ICompletionListener
    {
        void onComplete();
    }

    private SimpleMenuRowAdapter adapter;
	/**
	 * Row 0 is always the new-playlist row, so existing playlists sit at position which - 1.
	 */
	protected static final int NEW_PLAYLIST_ID = 0;

    /*
    * Select playlist and add individual items to playlist
    */
    public void show(final Context context, final List<Item> items, final ICompletionListener completionListener)
    {
        // select playlist to add
        new MaterialDialog.Builder(context).title("Select User Playlist").adapter(buildAdapter(context), new MaterialDialog.ListCallback()
        {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
            {
                //Create new playlist
                if (which == NEW_PLAYLIST_ID)
                {
                    AudioPlaylistEditor.IPlaylistUpdate listener = new AudioPlaylistEditor.IPlaylistUpdate()
                    {
                        @Override
                        public void onUpdate(Playlist playlist)
                        {
                            UserPlaylist p = (UserPlaylist) playlist;
                            // Runs only after the editor has created the playlist, so the dialog
                            // stays open until then.
                            addEpisodesToUserPlaylist(context, p, items, completionListener);
                            dialog.dismiss();
                        }
                    };

                    // create the user playlist
                    AudioPlaylistEditor editor = new AudioPlaylistEditor();
                    editor.show(new UserPlaylistEditor(), context, new UserPlaylistConfig(), AudioPlaylistEditor.Action.CREATE, listener);
                }
                else
                {
                    // Relies on list() and getItem sharing one order: which = 2 picks getItem(1),
                    // the second playlist.
                    UserPlaylist p = AudioPlaylistManager.getInstance().getUserPlaylists().getItem(which - 1);
                    addEpisodesToUserPlaylist(context, p, items, completionListener);
                    dialog.dismiss();
                }
            }
        }).show();
    }

    private SimpleMenuRowAdapter buildAdapter(Context context)
    {
        adapter = new SimpleMenuRowAdapter(context);
        // A throwaway UserPlaylist is built only to get the user-playlist icon for this row.
        adapter.addRow(new SimpleMenuRow("New playlist..", "", new UserPlaylist(new UserPlaylistConfig()).getConfig().getIconResourceId(), 0));

        for (UserPlaylist p : AudioPlaylistManager.getInstance().getUserPlaylists().list())
        {
            SimpleMenuRow row = new SimpleMenuRow(p.getConfig().getDescription(), "", p.getConfig().getIconResourceId(), p.getConfig().getId());
            adapter.addRow(row);
        }
        return adapter;
    }

    /**
     * Add an array of episodes from the episode list, save playlist to database
     */
    private void addEpisodesToUserPlaylist(final Context context, final UserPlaylist playlist, final List<Item> itemsNew, final ICompletionListener completionListener)
    {
        // add individual items to playlist, in reverse order
        playlist.addPlayableItems(context, reverse(itemsNew));

        AudioPlaylistManager.getInstance().updatePlaylist();

        if (completionListener != null)
        {
            completionListener.onComplete();
        }
    }

    private List<Item> reverse(List<Item> items)
    {
        // Reverses a copy, so the caller's list keeps its order.
        List<Item> itemsInReverse = new ArrayList<Item>(items);
        Collections.reverse(itemsInReverse);
        return itemsInReverse;
    }
}
