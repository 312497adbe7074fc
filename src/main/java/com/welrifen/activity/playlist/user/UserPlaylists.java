/*
 * Keeps the user-defined playlists as a list adapter and pairs each change with a call on
 * RssManager's database adapter. load hands this adapter to the database fetch. create stores a
 * new playlist and registers it with AudioPlaylistManager. deleteUserPlaylist removes a playlist
 * from both the database and this adapter, and lookup and list read the adapter's current
 * contents.
 */
package com.welrifen.activity.playlist.user;

import android.content.Context;
import android.view.View;

import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.core.DoggAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.Collections;
import java.util.List;

public class UserPlaylists extends DoggAdapter<UserPlaylist> {

    //------------------------------------------------------------------------------------------

    public UserPlaylists(Context context) {
        super(context);
    }

    //------------------------------------------------------------------------------------------

    public UserPlaylist create(UserPlaylistConfig config) {

        // The playlist kept is the object the database adapter returns, not the one built here,
        // and that returned object is what gets added to AudioPlaylistManager's user playlist
        // list.
        UserPlaylist playlist = RssManager.getDbAdapter().createUserPlaylist(new UserPlaylist(config));
        AudioPlaylistManager.getInstance().getUserPlaylists().add(playlist);
        return playlist;
    }

    //------------------------------------------------------------------------------------------

    public void update(UserPlaylistConfig config) {

        // Only the stored row changes; playlist objects already held in memory are not touched
        // here.
        RssManager.getDbAdapter().updatePlaylist(config);
    }

    //------------------------------------------------------------------------------------------

    public void deleteUserPlaylist(UserPlaylist userPlaylist) {

        RssManager.getDbAdapter().deleteUserPlaylist(userPlaylist);
        // The database row is removed first, then the in-memory entry, and notifyDataSetChanged
        // makes any attached list view redraw without it.
        remove(userPlaylist);
        notifyDataSetChanged();
    }

    //------------------------------------------------------------------------------------------

    public UserPlaylist lookup(long playlistId) {

        UserPlaylist userPlaylist = null;

        // Linear scan by config id: the first match wins, and null comes back when no playlist has
        // that id.
        for (UserPlaylist playlist : getContents()) {
            if (playlist.getConfig().getId() == playlistId) {
                userPlaylist = playlist;
                break;
            }
        }
        return userPlaylist;
    }

    //------------------------------------------------------------------------------------------

    public List<UserPlaylist> list() {

        // A read-only view over the adapter's contents: callers can't add or remove through it,
        // but later changes to the adapter show through it.
        return Collections.unmodifiableList(getContents());
    }

    //------------------------------------------------------------------------------------------
    // DoggAdapter implementation

    @Override
    protected void populateView(View row, UserPlaylist playlist, int position) {

        LOG.i(this, "blah");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.category_row_layout;
    }

    public void load() {
        // Passes this adapter itself to the database adapter's fetchUserPlaylists.
        RssManager.getDbAdapter().fetchUserPlaylists(this);
    }

//------------------------------------------------------------------------------------------
}
