/*
 * Popup action that removes the item from the current audio playlist when that playlist is a user
 * playlist; otherwise it only logs a warning.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.core.item.Item;
import com.welrifen.util.LOG;

public class ItemActionRemoveFromUserPlaylist implements IItemAction
{
	@Override
	public String getTitle()
	{
		return "Remove from current user playlist";
	}

	@Override
	public void doIt( final BaseAdapter adapter, final Activity activity, final Item item, final View view )
	{
		// The current playlist is read at the moment the action runs, not when the menu was built.
		final Playlist playlist = AudioPlaylistManager.getInstance().getCurrentPlaylist();

		// instanceof is false for null, so having no current playlist also leads to the warning
		// branch.
		if ( playlist instanceof UserPlaylist )
		{
			( (UserPlaylist) playlist ).remove( null, item, false );
		}
		else
		{
			// No toast is shown here, so the user sees nothing when the removal cannot happen.
			LOG.w( this, "Cannot remove episode from non-user playlist" );
		}
	}
}
