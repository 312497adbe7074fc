/*
 * Reacts to storage mount broadcasts: every received action is logged, and only a media-mounted
 * action triggers a rebuild of the audio playlist through its shared manager.
 */
package com.welrifen.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.util.LOG;

public class MountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		LOG.i(this, "Mount state changed to: " + action);

		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// Storage became available again, refresh the audio playlist
			AudioPlaylistManager.getInstance().updatePlaylist();
		}
		
	}

}
