/*
 * Supplies fixed content for the foreground notification held while an item's link is open in an
 * external viewer. It gives an icon, a title and a description, no custom remote views, and a tap
 * intent that opens the channel list. updateNotification leaves the builder unchanged.
 */
package com.welrifen.activity.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.themes.Icons;
import com.welrifen.util.notification.INotificationData;

public class ItemViewActivityForegroundNotificationData implements INotificationData {
	@Override
	public int getIconResourceId() {
		return Icons.getId(Icons.Icon.VIEW_NOTES);
	}
	
	@Override
	public String getTitle() {
		return "WelriFen is busy";
	}
	@Override
	public String getDescription() {
		return "Viewing news in browser";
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
		// Request code 0 and flags 0 make every call describe the same intent for the channel
		// list.
		return PendingIntent.getActivity(context, 0, new Intent(context, ChannelListActivity.class), 0);
	}
	
	@Override
	public void updateNotification(NotificationCompat.Builder builder) {
		
	}
}
