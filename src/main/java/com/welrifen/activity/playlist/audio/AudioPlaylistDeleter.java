package com.welrifen.activity.playlist.audio;

import android.content.Context;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylistConfig;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.util.SnackBarUtil;

public class AudioPlaylistDeleter {


    public void deletePlaylist(Context context, IEditablePlaylistConfig editPlaylist,
                               AudioPlaylistEditor.IPlaylistUpdate listener) {
        // Delete the playlist.  The playlist calling this method could have either been a user playlist
        // or a dynamic playlist; figure out which one it is and send the delete to the corresponding
        // playlist collection.
        // Also, check if the playlist we are deleting is the current playlist; if so, reset the current
        // playlist to the default audio playlist.
        Playlist playlist;
        // A DynamicPlaylistConfig goes to the dynamic playlist set; everything else is assumed to
        // be a user playlist and cast to UserPlaylist.
        if (editPlaylist instanceof DynamicPlaylistConfig) {
            playlist = AudioPlaylistManager.getInstance().getDynamicPlaylists().lookup(editPlaylist.getId());
            AudioPlaylistManager.getInstance().getDynamicPlaylists().delete(playlist);
        } else {
            playlist = AudioPlaylistManager.getInstance().getUserPlaylists().lookup(editPlaylist.getId());
            AudioPlaylistManager.getInstance().getUserPlaylists().deleteUserPlaylist((UserPlaylist) playlist);
        }
        SnackBarUtil.show(context, null, "Deleted playlist " + editPlaylist.getDescription());
        // Runs after the deletion, comparing the current playlist with the looked-up instance via
        // equals.
        resetToDefaultPlaylistIfDeletingCurrent(playlist);

        if (listener != null) {
            // Null tells the listener no playlist replaces the deleted one.
            listener.onUpdate(null);
        }
    }

    private void resetToDefaultPlaylistIfDeletingCurrent(Playlist playlistToDelete) {
        Playlist currentPlaylist = AudioPlaylistManager.getInstance().getCurrentPlaylist();
        if (currentPlaylist != null && currentPlaylist.equals(playlistToDelete)) {
            // Falls back to the built-in audio playlist id and recomputes it so its items are
            // fresh.
            AudioPlaylistManager.getInstance().setCurrentPlaylist(new AudioPlaylistConfig().getId());
            // Update the playlist so it gets recalculated
            AudioPlaylistManager.getInstance().updatePlaylist();
        }
    }
}
