/*
 * Deletes episode media and records the manual-download flag, keeping the database, sync queue and
 * playlists in step.
 */
package com.welrifen.core.actions;

import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.video.VideoPlaylistManager;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.sync.FeedSynchronizer;

public class UserActions {


	public void deleteMedia(Item item) {
		// Items of a virtual channel are removed from it entirely; others only lose their
		// downloaded file and manual flag. Both playlists are refreshed afterwards.
		if (item.getChannel().isVirtual()) {
			item.getChannel().deleteItem(item, "User manually deleted");
		} else {
			item.deleteEnclosure("User manually deleted");
			setManuallyDownloaded(item, false);
		}
		VideoPlaylistManager.getInstance().updatePlaylist();
		AudioPlaylistManager.getInstance().updatePlaylist();
	}

	public void setManuallyDownloaded(Item item, boolean manually) {
		item.setManuallyDownloaded(manually);
		RssManager.getDbAdapter().updateItem(item);
		FeedSynchronizer.getInstance().addPendingEpisodeChange(item);
	}

}
