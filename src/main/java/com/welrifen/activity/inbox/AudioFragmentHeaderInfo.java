/*
 * Header for the audio tab. The title is the current playlist's description and the status is the
 * episode count. Tapping the header opens a popup for choosing the audio playlist.
 */
package com.welrifen.activity.inbox;

import android.app.Activity;
import android.view.View;

import com.welrifen.activity.item.BaseHeaderInfo;
import com.welrifen.activity.item.BaseItemListFragment;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.audio.AudioPlaylistSelectorActivity;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.core.downloadqueue.ActionButtonDownloadQueue;
import com.welrifen.core.marshmallow.ActionButtonMarshmallowPermissions;
import com.welrifen.header.ActionButton;
import com.welrifen.menus.PopupMenu;
import com.welrifen.util.storage.ActionButtonStorageWarning;

import java.util.List;

public class AudioFragmentHeaderInfo extends BaseHeaderInfo implements IHeaderInfo {
	public AudioFragmentHeaderInfo(final BaseItemListFragment fragment) {
		super(fragment);
	}

	@Override
	public String getPrimaryHeaderText() {
		// Asks the manager for the current playlist each time, so the title follows playlist
		// switches.
		Playlist playlist = AudioPlaylistManager.getInstance().getCurrentPlaylist();
		return playlist.getConfig().getDescription();
	}

	@Override
	public String getStatusText() {
		// For example, an adapter holding 12 rows shows "12 episodes".
		return fragment.getListAdapter().getCount() + " episodes";
	}

	@Override
	public List<ActionButton> getActionButtons(final Activity fromActivity, final Tabs tabs) {
		// Built fresh on each call, with the display-order toggle bound to this header's fragment
		// and the given tabs.
		List<ActionButton> list = ActionButton.createList (
					new ActionButtonDownloadQueue(fromActivity),
					new ActionButtonToggleDisplayOrder(fragment, tabs),
					new ActionButtonMarshmallowPermissions(fromActivity),
					new ActionButtonStorageWarning(fromActivity)
				);
		return list;
	}

	@Override
	public View.OnClickListener getOnClickListener(final Activity activity, final View view) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is anchored to the view passed to getOnClickListener, not to the
				// clicked view v.
				PopupMenu.getInstance().displayPopupMenu(activity, new AudioPlaylistSelectorActivity(), view);
			}
		};
	}
}
