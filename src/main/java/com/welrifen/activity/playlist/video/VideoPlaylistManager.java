/*
 * Holds the process-wide video playlist state: one static instance keeps an Android context, the
 * playlist currently chosen and an observer list that is told when the playlist is rebuilt. init
 * must run before switchPlaylist so the choice can be saved. setCurrentPlaylist or switchPlaylist
 * must run before updatePlaylist, isGrouped or a caller of getCurrentPlaylist, since
 * currentPlaylist starts null. setCurrentPlaylist maps an id to a config, switchPlaylist also logs
 * and saves that id, and updatePlaylist rebuilds the playlist and then notifies observers.
 */
package com.welrifen.activity.playlist.video;

import android.content.Context;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observers;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;

public class VideoPlaylistManager {

    //------------------------------------------------------------------------------------------

    private static VideoPlaylistManager playlistManager = new VideoPlaylistManager();

    //------------------------------------------------------------------------------------------

    private Context context;
    /**
     * Null until an id is matched in setCurrentPlaylist; the methods that read it assume it has
     * been set.
     */
    private Playlist currentPlaylist = null;
    private Observers<BaseEvent<?>> playlistUpdatedObservers = new Observers<BaseEvent<?>>("Video Playlist updated");

    //------------------------------------------------------------------------------------------

    public static void init(Context context) {

        playlistManager.context = context;
    }

    //------------------------------------------------------------------------------------------

    public Observers<BaseEvent<?>> getPlaylistUpdateObservers() {

        return playlistUpdatedObservers;
    }

    //------------------------------------------------------------------------------------------

    public static VideoPlaylistManager getInstance() {

        return playlistManager;
    }

    //------------------------------------------------------------------------------------------

    public Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    //------------------------------------------------------------------------------------------

    public void updatePlaylist() {

        // The rebuild comes before the notification so observers see the refreshed items; a null
        // current playlist throws here.
        currentPlaylist.updatePlaylist();
        playlistUpdatedObservers.notifyObservers(new SimpleEvent());
    }

    //------------------------------------------------------------------------------------------

    public void switchPlaylist(long id) {

        setCurrentPlaylist(id);
        LOG.i(this, "Switching playlist to " + currentPlaylist.getConfig().getDescription());
        // The id is saved as text, so any reader must parse it back to a long; the context used is
        // the one given to init.
        PreferenceUtil.saveApplicationPreference(context, "current_video_playlist", String.valueOf(id));
    }

    //------------------------------------------------------------------------------------------

    public void setCurrentPlaylist(long playlistId) {

        // Each branch builds a config only to read its id, so id 5 picks the grouped config and id
        // 6 the ungrouped one; any other id is only logged, and the previous playlist stays
        // current.
        if (playlistId == new VideoPlaylistConfig().getId()) {
            currentPlaylist = new Playlist(new VideoPlaylistConfig());
        } else if (playlistId == new VideoPlaylistNoGroupingConfig().getId()) {
            currentPlaylist = new Playlist(new VideoPlaylistNoGroupingConfig());
        } else {
            LOG.e(this, "Unknown playlist id: " + playlistId);
        }
    }

    //------------------------------------------------------------------------------------------

    public boolean isGrouped() {
        // Compares with the literal 5, the id of VideoPlaylistConfig, so only the feed/date config
        // counts as grouped.
        return currentPlaylist.getConfig().getId() == 5;
    }

    //------------------------------------------------------------------------------------------
}
