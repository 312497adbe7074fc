/*
 * Supplies the video tab header. The primary text is the current video playlist's description, and
 * the status shows the adapter's row count as episodes. Four action buttons are offered: download
 * queue, display order toggle, permissions and storage warning. Clicking the header opens a popup
 * for choosing a video playlist.
 */
package com.welrifen.activity.inbox;

import android.app.Activity;
import android.view.View;

import com.welrifen.activity.item.BaseHeaderInfo;
import com.welrifen.activity.item.BaseItemListFragment;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.video.VideoPlaylistManager;
import com.welrifen.activity.playlist.video.VideoPlaylistSelectorActivity;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.core.downloadqueue.ActionButtonDownloadQueue;
import com.welrifen.core.marshmallow.ActionButtonMarshmallowPermissions;
import com.welrifen.header.ActionButton;
import com.welrifen.menus.PopupMenu;
import com.welrifen.util.storage.ActionButtonStorageWarning;

import java.util.List;

public class VideoFragmentHeaderInfo extends BaseHeaderInfo implements IHeaderInfo {
	public VideoFragmentHeaderInfo(BaseItemListFragment fragment) {
		super(fragment);
	}

	@Override
	public String getPrimaryHeaderText() {
		// Reads the manager's current playlist on every call, so the header follows playlist
		// changes; it requires that a current playlist exists.
		Playlist playlist = VideoPlaylistManager.getInstance().getCurrentPlaylist();
		return playlist.getConfig().getDescription();
	}

	@Override
	public String getStatusText() {
		// Counts adapter rows at call time; for example, 3 rows gives "3 episodes".
		return fragment.getListAdapter().getCount() + " episodes";
	}

	@Override
	public List<ActionButton> getActionButtons(Activity activity, Tabs tabs) {
		List<ActionButton> list = ActionButton.createList(
				new ActionButtonDownloadQueue(activity),
				new ActionButtonToggleDisplayOrder(fragment, tabs),
				new ActionButtonMarshmallowPermissions(activity),
				new ActionButtonStorageWarning(activity)
		);
		
		return list;
	}
	
	@Override
	public View.OnClickListener getOnClickListener(final Activity activity, final View view) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view passed to getOnClickListener, not the clicked view v, anchors the
				// popup.
				PopupMenu.getInstance().displayPopupMenu(activity, new VideoPlaylistSelectorActivity(), view);
			}
		};
	}	
}
