/*
 * Builds the RemoteViews for the player notification, in either the small or the big layout. It
 * fills in the title and text, wires five buttons to pending intents from WidgetButtonFactory, and
 * sets the play/pause icon from the controller's current state. It shows the playing channel's
 * image or the application icon. The views are a snapshot: a change of state or item shows only
 * when they are built again.
 */
package com.welrifen.mediaplayer;

import android.content.Context;
import android.support.design.R;
import android.view.View;
import android.widget.RemoteViews;

import com.welrifen.core.item.Item;
import com.welrifen.widget.WidgetButton;
import com.welrifen.widget.WidgetButtonFactory;

public class MediaPlayingNotificationBuilder {

	private MediaPlayingNotificationBuilder() {
	}
	
	/**
	 * The default notification view for the audio player
	 */
	public static RemoteViews getContentView(Context context, String title, String text, int resource) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), resource);
		// The title and text ids come from the imported android.support.design.R, while every
		// other id here is written with the app's fully qualified R, so the layouts must use those
		// ids.
		remoteView.setTextViewText(R.id.title, title);
		remoteView.setTextViewText(R.id.text, text);
		WidgetButton buttonRewind = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.REWIND, context, true);
		remoteView.setOnClickPendingIntent(com.torvenex.android.applications.welrifen.v1_0.R.id.buttonNotificationRewind, buttonRewind.getIntent());
		WidgetButton buttonPlayPause = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.PLAY_PAUSE, context, true);
		remoteView.setOnClickPendingIntent(com.torvenex.android.applications.welrifen.v1_0.R.id.buttonNotificationPlayPause, buttonPlayPause.getIntent());
		// The play/pause button gets both its intent and an icon that matches the controller's
		// state at the moment this runs.
		remoteView.setImageViewResource(com.torvenex.android.applications.welrifen.v1_0.R.id.buttonNotificationPlayPause, buttonPlayPause.getResource(MediaPlayerController.instance().getState()));
		WidgetButton buttonFF = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.FAST_FORWARD, context, true);
		remoteView.setOnClickPendingIntent(com.torvenex.android.applications.welrifen.v1_0.R.id.buttonNotificationFF, buttonFF.getIntent());
		WidgetButton buttonNext = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.NEXT, context, true);
		remoteView.setOnClickPendingIntent(com.torvenex.android.applications.welrifen.v1_0.R.id.buttonNotificationNext, buttonNext.getIntent());
		WidgetButton buttonClose = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.CLOSE, context, true);
		remoteView.setOnClickPendingIntent(com.torvenex.android.applications.welrifen.v1_0.R.id.buttonNotificationClose, buttonClose.getIntent());		
		
		// Hide ff and rewind buttons in small view
		if (resource == com.torvenex.android.applications.welrifen.v1_0.R.layout.notification_layout) {
			remoteView.setViewVisibility(com.torvenex.android.applications.welrifen.v1_0.R.id.buttonNotificationRewind, View.GONE);
			remoteView.setViewVisibility(com.torvenex.android.applications.welrifen.v1_0.R.id.buttonNotificationFF, View.GONE);
		}
		
		// Set channel image
		Item currentItem = MediaPlayerController.instance().getCurrentItem();
		// With no current item, or a channel image whose bitmap is null, the application icon is
		// shown instead.
		if (currentItem == null || currentItem.getChannel().getImage().getImageBitmap(true) == null) {
			remoteView.setImageViewResource(com.torvenex.android.applications.welrifen.v1_0.R.id.imageViewNotificationIcon, com.torvenex.android.applications.welrifen.v1_0.R.drawable.application_icon);
		} else {
			remoteView.setImageViewBitmap(com.torvenex.android.applications.welrifen.v1_0.R.id.imageViewNotificationIcon, currentItem.getChannel().getImage().getImageBitmap(true));
		}
		
		return remoteView;
	}

}
