/*
 * Process-wide holder of the audio list adapter. refreshAdapter reloads the adapter from the
 * current audio playlist on the main thread, then tells content-change observers. The download
 * observer makes the playlist manager update its playlist after each successful download.
 */
package com.welrifen.activity.inbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.core.downloadqueue.DownloadEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.LogEvent;

public class AudioList extends BaseInboxList {
	/**
	 * Created eagerly when the class loads; every caller shares this one adapter and its observer
	 * list.
	 */
	private static AudioList audioList = new AudioList();

	public static AudioList getInstance() {
		return audioList;
	}
	
	// When a download is complete, automatically refresh the audio playlist.
	private Observer episodeDownloadObserver = new Observer() {
		public void update(BaseEvent<?> observable) {
			DownloadEvent downloadEvent = (DownloadEvent)observable;
			// Other download event types are ignored.
			if (downloadEvent.eventType == DownloadEvent.EventType.DownloadSuccess) {
				AudioPlaylistManager.getInstance().updatePlaylist();
			}
		}
	};
	
	public Observer getEpisodeDownloadObserver() {
		return episodeDownloadObserver;
	}
	
	public void refreshAdapter() {
		// The work is posted to the main looper, so the adapter is only touched on the UI thread
		// even when this is called from elsewhere. Because it is posted, the method returns before
		// the work runs.
		new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				LogEvent le = new LogEvent(this, "Refreshing audio list");
				Playlist playlist = AudioPlaylistManager.getInstance().getCurrentPlaylist();
				// Drag handles are shown only when the current playlist is a UserPlaylist.
				getItemListAdapter().setShowDragIcon(playlist instanceof UserPlaylist);
				getItemListAdapter().setShowFeedImages(true);
				getItemListAdapter().setItems(playlist.getItemsClone());
				getItemListAdapter().notifyDataSetChanged();
				// Observers are told after notifyDataSetChanged, so they see the new item count.
				contentsChangedObservers.notifyObservers(new SimpleEvent());
				le.finish(getItemListAdapter().getItems().size() + " audios");
			}
		}.sendEmptyMessage(0);
	}
}
