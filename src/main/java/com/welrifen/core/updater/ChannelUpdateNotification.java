/*
 * Observer that shows a foreground notification while feeds update: UpdateStarted acquires it from
 * the service, UpdateComplete releases it, and other event types are ignored. A single
 * notificationData object describes the notification and is passed to both calls.
 */
package com.welrifen.core.updater;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.notification.INotificationData;

public class ChannelUpdateNotification implements Observer {
	private final ChannelUpdateThread channelUpdateThread;

	public ChannelUpdateNotification(ChannelUpdateThread channelUpdateThread) {
		this.channelUpdateThread = channelUpdateThread;
	}

	private INotificationData getNotificationData() {
		return notificationData;
	}

	/**
	 * Icon, title and text are fixed, and tapping the notification opens the channel list.
	 */
	private INotificationData notificationData = new INotificationData() {
		@Override
		public int getIconResourceId() {
			return android.R.drawable.stat_sys_download;
		}

		@Override
		public String getTitle() {
			return "WelriFen is busy";
		}

		@Override
		public String getDescription() {
			return "Updating feeds";
		}

		@Override
		public RemoteViews getContentViews() {
			return null;
		}

		@Override
		public RemoteViews getContentViewsBig() {
			return null;
		}

		@Override
		public PendingIntent getPendingIntent(Context context) {
			return PendingIntent.getActivity(context, 0, new Intent(context, ChannelListActivity.class), 0);
		}

		@Override
		public void updateNotification(NotificationCompat.Builder builder) {
			String feedTitle = "";
			// With no first feed in the queue, the text stays as "Updating ".
			Channel channel = channelUpdateThread.getFirstFeedInQueue();
			if (channel != null) {
				feedTitle = channel.getTitleOrNickname();
			}
			final int total = RssManager.getChannelListAdapter().getChannels().size();
			// Progress counts all channels, not only the queued ones: with 10 channels and 2
			// queued, the bar starts at 8 of 10 and reaches 10 when the queue is empty.
			final int current = total - RssManager.getChannelFetcherThread().getUpdateQueue().size();
			builder.setProgress(total, current, false);
			builder.setContentText("Updating " + feedTitle);
		}
	};

	@Override
	public void update(BaseEvent<?> event) {
		// The cast requires that this observer receives only ChannelUpdateEvent instances.
		ChannelUpdateEvent channelUpdateEvent = (ChannelUpdateEvent) event;
		if (channelUpdateEvent.getEventType() == ChannelUpdateEvent.EventType.UpdateStarted) {
			RssManager.getService().acquireForegroundNotification(getNotificationData());
		} else if (channelUpdateEvent.getEventType() == ChannelUpdateEvent.EventType.UpdateComplete) {
			RssManager.getService().releaseForegroundNotification(getNotificationData());
		}
	}
}
