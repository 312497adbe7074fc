/*
 * Plain INotificationData with a description given by the caller and a changeable title that
 * defaults to "Keep-alive". It has the fixed foreground icon, no custom views, and a tap intent
 * that opens the channel list. It does not override equals, so ForegroundService's set treats each
 * instance as a separate hold.
 */
package com.welrifen.util.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class SimpleForegroundNotificationData implements INotificationData {
	
	private String title = "Keep-alive";
	private String description;
	
	public SimpleForegroundNotificationData(String description) {
		this.description = description;
	}
	
	@Override
	public int getIconResourceId() {
		return R.drawable.notification_foreground;
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return description;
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
		// Request code 0 and flags 0 on every call, so all instances produce a PendingIntent for
		// the same activity intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ChannelListActivity.class), 0);
		return pendingIntent;
	}

	/**
	 * Empty, so NotificationUpdater's refresh leaves the built content unchanged.
	 */
	@Override
	public void updateNotification(NotificationCompat.Builder builder) {
		
	}
	
}
