/*
 * Shows a two-row menu for choosing between the grouped and ungrouped video playlists and applies
 * the choice through VideoPlaylistManager. Each row carries its config's id, 5 or 6, and that id
 * comes back as the id argument of doClick.
 */
package com.welrifen.activity.playlist.video;

import android.view.View;
import android.widget.ListView;

import com.welrifen.menus.SimpleMenuActivity;
import com.welrifen.menus.SimpleMenuRow;

public class VideoPlaylistSelectorActivity extends SimpleMenuActivity {

    //------------------------------------------------------------------------------------------

    @Override
    public void doClick(ListView l, View v, int position, long id) {

        // Figure out what's been selected
        VideoPlaylistManager.getInstance().switchPlaylist(id);
        // Switching only replaces the config; updatePlaylist then rebuilds the items and notifies
        // observers before the screen closes.
        VideoPlaylistManager.getInstance().updatePlaylist();
        finish();
    }

    //------------------------------------------------------------------------------------------
    // SimpleMenuActivity implementation

    @Override
    public String getSimpleTitle() {
        return "Select Video Playlist";
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void addRows() {

        // Throws if no current playlist was set in VideoPlaylistManager before this menu is built.
        long currentVideoPlayist = VideoPlaylistManager.getInstance().getCurrentPlaylist().getConfig().getId();

        // The last argument marks as current the row whose id, 5 or 6, equals the current
        // playlist's id.
        addRow(new SimpleMenuRow(new VideoPlaylistConfig().getDescription(), "",
                new VideoPlaylistConfig().getIconResourceId(),
                new VideoPlaylistConfig().getId(),
                new VideoPlaylistConfig().getId() == currentVideoPlayist));

        addRow(new SimpleMenuRow(new VideoPlaylistNoGroupingConfig().getDescription(), "",
                new VideoPlaylistNoGroupingConfig().getIconResourceId(),
                new VideoPlaylistNoGroupingConfig().getId(),
                new VideoPlaylistNoGroupingConfig().getId() == currentVideoPlayist));
    }


    //------------------------------------------------------------------------------------------

}
