/*
 * Feeds the player notification from the controller's current item, reading it on every call so
 * the text follows whatever is playing when the notification is built. Both content views come
 * from MediaPlayingNotificationBuilder with the same title and description and differ only in the
 * layout passed.
 */
package com.welrifen.mediaplayer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.util.notification.INotificationData;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class MediaPlayerNotificationData implements INotificationData {

	private MediaPlayerController mediaPlayerController;
	private Context context;

	public MediaPlayerNotificationData(MediaPlayerController mediaPlayerController, Context context) {
		this.mediaPlayerController = mediaPlayerController;
		this.context = context;
	}

	@Override
	public String getTitle() {
		// Without a current item, the title and description fall back to fixed text; with one, the
		// title is the channel's name or nickname and the description is the episode's display
		// title.
		return mediaPlayerController.getCurrentItem() != null ? mediaPlayerController.getCurrentItem().getChannel().getTitleOrNickname() : "Playing audio";
	}

	@Override
	public String getDescription() {
		return mediaPlayerController.getCurrentItem() != null ? mediaPlayerController.getCurrentItem().getTitleForDisplay() : "WelriFen is busy";
	}

	@Override
	public int getIconResourceId() {
		return R.drawable.notification_application_icon;
	}

	@Override
	public void updateNotification(NotificationCompat.Builder builder) {
	}

	@Override
	public RemoteViews getContentViews() {
		return MediaPlayingNotificationBuilder.getContentView(context, getTitle(), getDescription(), R.layout.notification_layout);
	}

	@Override
	public RemoteViews getContentViewsBig() {
		return MediaPlayingNotificationBuilder.getContentView(context, getTitle(), getDescription(), R.layout.notification_layout_big);
	}

	@Override
	public PendingIntent getPendingIntent(Context context) {
		// Tapping opens ChannelListActivity, with request code 0 and no flags.
		return PendingIntent.getActivity(context, 0, new Intent(context, ChannelListActivity.class), 0);
	}
}
