/*
 * Keeps the home-screen widget in step with playback. It rebuilds one RemoteViews from the media
 * player controller, or from the last tracked item when there is no controller, and pushes it to
 * every widget instance. Rebuilds are triggered by onEnabled, onUpdate, configureWidget, and play
 * state change events. The play state events only arrive after a self-addressed broadcast carrying
 * SUBACTION_KEY makes onReceive add the provider to the controller's observers.
 */
package com.welrifen.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.CurrentItemTracker;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LogEvent;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class WelriFenWidgetProvider extends AppWidgetProvider implements Observer {
	
	/**
	 * Only the presence of this extra key is checked; its value is an empty string and is never
	 * read.
	 */
	public static final String SUBACTION_KEY = "registerObservers";
	
	/**
	 * Sends the standard widget update action addressed to this provider, tagged with
	 * SUBACTION_KEY so that onReceive recognises it as a registration request.
	 */
	public static void registerObservers(Context context) {
		Intent i = new Intent(context, WelriFenWidgetProvider.class);
		i.setAction("android.appwidget.action.APPWIDGET_UPDATE");
		i.putExtra(SUBACTION_KEY, "");
		context.sendBroadcast(i);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogEvent le = new LogEvent(this, "Registering widget as observer to mp");
		
		super.onReceive(context, intent);
		
		if((intent.getExtras() != null)&&(intent.getExtras().containsKey(SUBACTION_KEY))) {
			le.append("SUBACTION_KEY is not null");
			// With no controller yet, registration is skipped and nothing here retries it, so this
			// broadcast only has an effect once the controller exists.
			if(MediaPlayerController.instance() != null) {
				le.append("mp is not null, registering observer");
				MediaPlayerController mp = MediaPlayerController.instance();
				mp.getPlayStateObservers().add(this); // register so we receive play state change events
			}
			else {
				le.append("mp is null, NOT registering");
			}
		}
		
		le.finishDebug();
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		pushUpdate(context); // push an initial update to get the widget displaying something
	}

	@Override
	public void update(BaseEvent<?> observableEvent) {
		// Other event types are ignored, and the rebuild uses the context carried by the event.
		if(observableEvent instanceof PlayStateChangedEvent) {
			pushUpdate(observableEvent.context);
		}
	}
	
	@Override
	public void onUpdate(Context context , AppWidgetManager appWidgetManager , int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// The given ids are not used, because pushUpdate addresses every instance through the
		// provider's ComponentName.
		pushUpdate(context);
	}
	
	public static void configureWidget(Context context) {
		// A throwaway instance works because the provider has no instance fields and pushUpdate
		// keeps no state.
		WelriFenWidgetProvider p = new WelriFenWidgetProvider();
		p.pushUpdate(context);
	}
	
	/**
	 * Rebuild the widget views and push them to all instances of this widget.
	 */
	public void pushUpdate(Context context) {
		LogEvent le = new LogEvent(WelriFenWidgetProvider.class, "Updating widget");
		
		RemoteViews views = buildViews(context);
		
		// Push the update
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		// Addressing by ComponentName rather than by widget id gives every instance of this
		// provider the same views.
		gm.updateAppWidget(new ComponentName(context, WelriFenWidgetProvider.class), views);
		
		le.finishDebug();
	}
	
	private RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		
		// Set text and thumbnail			
		String feedTitle = "";
		// These empty defaults remain when the controller exists but has no current item, so the
		// widget then shows blank titles and the default thumbnail.
		String itemTitle = "";
		Bitmap feedThumbnail = null;
		
		MediaPlayerController mpc = MediaPlayerController.instance();
		// STOPPED is used when there is no controller, which makes the play/pause button show its
		// play icon.
		MediaPlayerController.PlayState playState = MediaPlayerController.PlayState.STOPPED;
		
		if(mpc == null) { // no player controller, fall back to the last tracked item
			feedTitle       = CurrentItemTracker.getFeedTitle(context);
			itemTitle       = CurrentItemTracker.getItemTitle(context);
			feedThumbnail   = AndroidUtil.getThumbnailBitmap(CurrentItemTracker.getFeedThumbnailFilename(context), context.getResources());
		}
		else {
			Item currentItem = mpc.getCurrentItem();
			if(currentItem != null) {
				feedTitle       = currentItem.getChannel().getTitleOrNickname();
				itemTitle       = currentItem.getTitleForDisplay();
				feedThumbnail   = currentItem.getChannel().getImage().getImageBitmap(true);
			}
			
			playState = mpc.getState();
		}
		
		setWidgetBackground(context, views);

		// Set title and feed thumbnail
		views.setTextViewText(R.id.widget_feed_title     , feedTitle);
		// A non-empty title is prefixed with a dash, so "Ep 5" is shown as " - Ep 5"; a null or
		// empty title shows nothing.
		views.setTextViewText(R.id.widget_episode_title  , (itemTitle != null) && (itemTitle.length() > 0) ? " - " + itemTitle : "");
		// A null bitmap from either source falls back to the default audio thumbnail.
		if(feedThumbnail == null)
			views.setImageViewResource(R.id.widget_feed_thumbnail, R.drawable.feed_thumbnail_default_audio_dark);
		else
			views.setImageViewBitmap(R.id.widget_feed_thumbnail, feedThumbnail);
		
		// Set buttons
		WidgetButton rewindButton = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.REWIND, context, false);
		// Each button gets its click intent and an icon for the current play state; passing false
		// keeps the play/pause button on the dc icons even on API 21 or later.
		views.setOnClickPendingIntent(R.id.widget_button1, rewindButton.getIntent());
		views.setImageViewResource(R.id.widget_button1, rewindButton.getResource(playState));

		WidgetButton playPauseButton = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.PLAY_PAUSE, context, false);
		views.setOnClickPendingIntent(R.id.widget_button2, playPauseButton.getIntent());	
		views.setImageViewResource(R.id.widget_button2, playPauseButton.getResource(playState));

		WidgetButton ffButton = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.FAST_FORWARD, context, false);	
		views.setOnClickPendingIntent(R.id.widget_button3, ffButton.getIntent());	
		views.setImageViewResource(R.id.widget_button3, ffButton.getResource(playState));
		
		WidgetButton nextButton = WidgetButtonFactory.createWidgetButton(WidgetButtonFactory.WidgetButtonTypes.NEXT, context, false);	
		views.setOnClickPendingIntent(R.id.widget_button4, nextButton.getIntent());	
		views.setImageViewResource(R.id.widget_button4, nextButton.getResource(playState));
		
		// Open the channel list when feed thumbnail or bottom label is clicked
		Intent i = new Intent(context,ChannelListActivity.class);
		// The thumbnail and the bottom label share this one PendingIntent, which opens the channel
		// list.
		PendingIntent p = PendingIntent.getActivity(context, 0, i, 0);
		views.setOnClickPendingIntent(R.id.widget_feed_thumbnail, p);
		views.setOnClickPendingIntent(R.id.RelativeLayoutWidgetBottom, p);
		
		return views;
	}
	
	private void setWidgetBackground(Context context, RemoteViews views) {
		// The preference is stored as a string and parsed; a missing value gives 2, and a
		// non-numeric string makes parseInt throw NumberFormatException.
		int backgroundIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("widget_background", "2"));
		switch(backgroundIndex) {
			case 0: // gone
				views.setImageViewResource(R.id.LinearLayoutWidgetBackgroundTop,          R.drawable.widget_background_gone_top);
				views.setImageViewResource(R.id.LinearLayoutWidgetBackgroundBottom,       R.drawable.widget_background_gone_bottom);
				views.setImageViewResource(R.id.LinearLayoutWidgetDivider,                R.drawable.widget_background_gone_divider);
				break;	
				
			case 1: // transparent
				views.setImageViewResource(R.id.LinearLayoutWidgetBackgroundTop,          R.drawable.widget_background_transparent_top);
				views.setImageViewResource(R.id.LinearLayoutWidgetBackgroundBottom,       R.drawable.widget_background_transparent_bottom);
				views.setImageViewResource(R.id.LinearLayoutWidgetDivider,                R.drawable.widget_background_transparent_divider);
				break;	
				
			case 2: // dark
			// Any index without its own case, such as 5, gets the dark background, the same as 2.
			default:
				views.setImageViewResource(R.id.LinearLayoutWidgetBackgroundTop,          R.drawable.widget_background_dark_top);
				views.setImageViewResource(R.id.LinearLayoutWidgetBackgroundBottom,       R.drawable.widget_background_dark_bottom);
				views.setImageViewResource(R.id.LinearLayoutWidgetDivider,                R.drawable.widget_background_dark_divider);
				break;
		}
	}
}
