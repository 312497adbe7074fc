/*
 * Keeps one shared video list whose adapter mirrors VideoPlaylistManager's current playlist. After
 * a successful download, a download observer asks the manager to update its playlist.
 * refreshAdapter rebuilds the adapter on the main thread, choosing headers or feed images from the
 * manager's grouping setting. It then notifies contents-changed observers.
 */
package com.welrifen.activity.inbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.activity.playlist.video.VideoPlaylistManager;
import com.welrifen.core.downloadqueue.DownloadEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.LogEvent;

public class VideoList extends BaseInboxList {
	private static VideoList videoList = new VideoList();
	
	public static VideoList getInstance() {
		return videoList;
	}
	private Observer episodeDownloadObserver = new Observer() {
		@Override
		public void update(BaseEvent<?> event) {
			// Casts every event to DownloadEvent; only DownloadSuccess triggers an update, and
			// other event types are ignored.
			DownloadEvent downloadEvent = (DownloadEvent) event;			
			if (downloadEvent.eventType == DownloadEvent.EventType.DownloadSuccess)
				VideoPlaylistManager.getInstance().updatePlaylist();
		}
	};
	
	public Observer getEpisodeDownloadObserver() {
		return episodeDownloadObserver;
	}
	
	@Override
	void refreshAdapter() {
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				LogEvent le = new LogEvent(this, "Refreshing video list");
				// Headers and feed images are opposites: grouped lists show headers without feed
				// images, and ungrouped lists show feed images without headers.
				getItemListAdapter().setShowHeader(VideoPlaylistManager.getInstance().isGrouped());
				getItemListAdapter().setShowFeedImages(! VideoPlaylistManager.getInstance().isGrouped());
				getItemListAdapter().setItems(VideoPlaylistManager.getInstance().getCurrentPlaylist().getItemsClone());
				
				getItemListAdapter().notifyDataSetChanged();
				
				// Observers fire after notifyDataSetChanged, so they see the new items.
				contentsChangedObservers.notifyObservers(new SimpleEvent());
				le.finish(getItemListAdapter().getItems().size() + " videos");				
			}			
		}.sendEmptyMessage(0);		
	}	
}
