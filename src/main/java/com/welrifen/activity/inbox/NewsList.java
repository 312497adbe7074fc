/*
 * Keeps one shared news list and rebuilds its adapter on the main thread. The rebuild runs a
 * playlist over all channels and keeps only news-type items. A channel-update observer starts that
 * rebuild after each successful update. Once the adapter is notified, contents-changed observers
 * are told so listeners see the new items.
 */
package com.welrifen.activity.inbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.core.RssManager;
import com.welrifen.core.updater.ChannelUpdateEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.SimpleEvent;
import com.welrifen.util.LogEvent;

public class NewsList extends BaseInboxList {
	private static NewsList newsList = new NewsList();
	
	public static NewsList getInstance() {
		return newsList;
	}
	/**
	 * Casts every event to ChannelUpdateEvent, so it must only be registered where such events are
	 * sent; other event types are ignored.
	 */
	private Observer channelUpdateObserver = new Observer() {
		@Override
		public void update(BaseEvent<?> event) {
			ChannelUpdateEvent channelUpdateEvent = (ChannelUpdateEvent) event;			
			if (channelUpdateEvent.getEventType() == ChannelUpdateEvent.EventType.ChannelUpdateSuccess)
				refreshAdapter();
		}
	};
	
	public Observer getChannelUpdateObserver() {
		return channelUpdateObserver;
	}
	
	@Override
	public void refreshAdapter() {
		// A Handler bound to the main looper runs handleMessage on the UI thread, whatever thread
		// calls this, so the adapter is only touched there.
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				LogEvent le = new LogEvent(this, "Refreshing news list");
				Playlist playlist = new Playlist(new NewsPlaylistConfig());
				getItemListAdapter().setItems(playlist.calculatePlaylist(RssManager.getChannelListAdapter().getChannels()));
								
				getItemListAdapter().setShowHeader(true);
				getItemListAdapter().notifyDataSetChanged();
				
				// Observers fire after notifyDataSetChanged, so they see the updated items.
				contentsChangedObservers.notifyObservers(new SimpleEvent());
				le.finish(getItemListAdapter().getItems().size() + " articles");				
			}			
		}.sendEmptyMessage(0);		
	}	
}
