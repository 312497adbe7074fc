package com.welrifen.core;

import android.app.Activity;
import android.app.Application;

import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;

/**
 * The application: keeps the instance and the activity currently in front, and tells its
 * observers when that activity changes (the event's observable is the Activity).
 */
public class WelriFenApp extends Application {

	private static WelriFenApp instance;

	private Observers<BaseEvent<Activity>> currentActivityObservers = new Observers<BaseEvent<Activity>>("CurrentActivity");

	public static WelriFenApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this point.
		instance = this;
	}

	public void setCurrentActivity(Activity activity) {
		// The activity is given as both arguments of the event, being its observable as well.
		currentActivityObservers.notifyObservers(new BaseEvent<Activity>(activity, activity));
	}

	public void addCurrentActivityObserver(Observer observer) {
		currentActivityObservers.add(observer);
	}
}
