package com.welrifen.util.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.torvenex.android.applications.welrifen.v1_0.R;

/**
 * This class is used to force a notification if there is no matching notification currently lodged.
 * This happens when we release the foregrounding but the user still wants it to be kept alive.
 *
 */
class PreferenceForegroundNotificationData implements INotificationData {
	
	@Override
	public int getIconResourceId() {
		return R.drawable.notification_foreground;
	}

	@Override
	public String getTitle() {
		return "Keep-alive";
	}

	@Override
	public String getDescription() {
		return "Always keep-alive preference";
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
		// Request code 0 with flags 0, the same slot as the other channel-list intents in this
		// package.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ChannelListActivity.class), 0);
		return pendingIntent;
	}

	@Override
	public void updateNotification(NotificationCompat.Builder builder) {
		
	}

}
