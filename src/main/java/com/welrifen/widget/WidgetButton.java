package com.welrifen.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welrifen.core.WelriFenService;
import com.welrifen.mediaplayer.MediaPlayerController;

/**
 * Base for widget buttons: subclasses give an action and an icon, and by default a click starts
 * WelriFenService with that action.
 */
public abstract class WidgetButton {
	protected Context context;
	protected ComponentName componentName;
	
	public WidgetButton(Context context) {
		this.context = context;
		this.componentName = new ComponentName(context, WelriFenService.class) ;
	}
	
	/**
	 * Each button gets a PendingIntent with request code 0 and no flags; they stay distinct
	 * because the actions differ.
	 */
	public PendingIntent getIntent() {
		Intent i = new Intent(getAction());
		i.setComponent(componentName);	
		PendingIntent p = PendingIntent.getService(context, 0, i, 0);
		return p;
	}
	
	public abstract String getAction();
	public abstract int getResource(MediaPlayerController.PlayState state);
}
