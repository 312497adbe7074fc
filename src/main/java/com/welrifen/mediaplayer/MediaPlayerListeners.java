/*
 * Routes playback events to observer lists and holds the app's default reactions to them. Each on
 * method wraps its argument and the context in a BaseEvent and notifies one list. The finished and
 * finished-lock events use notifyObservers directly, while the others go through
 * notifyObserversWithHandler. registerListeners adds the built-in observers, which acquire or
 * release the controller's foreground notification, update the item's consumed state and persist
 * it; until it runs, these lists carry none of those reactions.
 */
package com.welrifen.mediaplayer;

import android.content.Context;

import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.util.LOG;
import com.welrifen.util.notification.WelriFenNotifications;
import com.welrifen.util.notification.INotificationData;
import com.welrifen.util.notification.NotificationUtil;
import com.welrifen.util.notification.SimpleForegroundNotificationData;

public class MediaPlayerListeners {
		
	public Observers<BaseEvent<Item>> onStartedObservers = new Observers<BaseEvent<Item>>("onStarted");
	public Observers<BaseEvent<Item>> onStartedListenersDelayed = new Observers<BaseEvent<Item>>("onStartedDelayed");
	public Observers<BaseEvent<Item>> onPausedListeners = new Observers<BaseEvent<Item>>("onPaused");
	public Observers<BaseEvent<Item>> onFinishedListeners = new Observers<BaseEvent<Item>>("onFinished");
	public Observers<BaseEvent<SimpleForegroundNotificationData>> onFinishedLockListeners = new Observers<BaseEvent<SimpleForegroundNotificationData>>("onFinishedLock");
	public Observers<BaseEvent<Item>> onStoppedListeners = new Observers<BaseEvent<Item>>("onStopped");
	public Observers<BaseEvent<String>> onWarningListeners = new Observers<BaseEvent<String>>("onWarning");

	
	public void onStarted(Context context, Item item) {
		onStartedObservers.notifyObserversWithHandler(new BaseEvent<Item>(item, context));
		// The delayed list gets its own event posted 1000 ms later, so an item is marked in
		// progress only about a second after playback starts.
		onStartedListenersDelayed.notifyObserversWithHandler(new BaseEvent<Item>(item, context), 1000L);
	}

	public void onPaused(Context context, Item item) {
		onPausedListeners.notifyObserversWithHandler(new BaseEvent<Item>(item, context));
	}

	public void onFinished(Context context, Item item) {
		onFinishedListeners.notifyObservers(new BaseEvent<Item>(item, context));
	}
	
	public void onFinishedLock(Context context, SimpleForegroundNotificationData audioLock) {
		onFinishedLockListeners.notifyObservers(new BaseEvent<SimpleForegroundNotificationData>(audioLock, context));
	}

	public void onStopped(Context context, Item item) {
		onStoppedListeners.notifyObserversWithHandler(new BaseEvent<Item>(item, context));
	}
	
	public void onWarning(Context context, String warning) {
		onWarningListeners.notifyObserversWithHandler(new BaseEvent<String>(warning, context));
	}
	
	public void registerListeners(MediaPlayerController controller) {
		
		onStartedObservers.add(new Observer() {
			@Override
			public void update(BaseEvent<?> obj) {
				// Starting playback holds the service in the foreground with the controller's
				// notification; the paused and stopped paths and NotificationCloseReceiver release
				// it.
				RssManager.getService().acquireForegroundNotification(MediaPlayerController.instance().getNotification());
			}
		});
		
		onStartedListenersDelayed.add(new Observer() {
			@Override
			public void update(BaseEvent<?> event) {
				Item currentItem = (Item) event.observable;
				RssManager.setConsumed(currentItem, Item.ConsumedStates.IN_PROGRESS, true);
			}
		});
		
		onPausedListeners.add(new Observer() {
			@Override
			public void update(BaseEvent<?> event) {
				RssManager.getService().releaseForegroundNotification(MediaPlayerController.instance().getNotification());
			    // With the keep-after-pause setting, the notification is posted again under id 1
			    // after the foreground release, so it stays visible; id 1 is also what
			    // NotificationCloseReceiver cancels.
			    if (WelriFenNotifications.isNotificationKeepAfterPause()) {
		    		NotificationUtil.notify(event.context, 1, MediaPlayerController.instance().getNotification());
			    }
			    
			    // Persist the item's state while paused
			    Item currentItem = (Item) event.observable;
			    // The event may carry no item; then nothing is saved and only a log line is
			    // written.
			    if (currentItem != null) {			    
			    	RssManager.getDbAdapter().updateItem(currentItem);
			    } else {
			    	LOG.i(MediaPlayerListeners.class, "OnPaused but currentItem is null");
			    }
			}
		});
		
		onFinishedListeners.add(new Observer() {			
			@Override
			public void update(BaseEvent<?> event) {
				Item currentItem = (Item) event.observable;
				// DONE is set before the channel list adapter is told to refresh, so the list
				// redraws with the finished state.
				RssManager.setConsumed(currentItem, Item.ConsumedStates.DONE, true);
				RssManager.getChannelListAdapter().onChanged();
			}
		});

		onFinishedLockListeners.add(new Observer() {			
			@Override
			public void update(BaseEvent<?> event) {
				INotificationData audioLock = (INotificationData) event.observable;
				// The lock is released with a delay of 5 rather than at once, using the
				// notification data carried by the event.
				RssManager.getService().releaseForegroundNotificationDelayed(5, audioLock); 
			}
		});
		
		onStoppedListeners.add(new Observer() {	
			
			@Override
			public void update(BaseEvent<?> event) {
				RssManager.getService().releaseForegroundNotification(MediaPlayerController.instance().getNotification());
			}

		});
	}
}
