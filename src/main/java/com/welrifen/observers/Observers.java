/*
 * Keeps observers in registration order and broadcasts events to them, either on the caller's
 * thread or later on the Android main thread; each broadcast walks a copy of the set.
 */
package com.welrifen.observers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrifen.util.LOG;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class Observers<T extends BaseEvent<?>> extends LinkedHashSet<Observer> {
	private String name="NoName"; // HashSet is not very good when it comes to debugging infor, so we give it an name ourself
	
	public Observers (String name) {
		this.name = name;
	}
	
	@Override
	public boolean add(Observer object) {
		boolean result;
		// Duplicates return false and only log a warning, so the set and its order stay unchanged.
		if (contains(object)) {
			result=false;
			LOG.w(this, name + " - observer already registered " + object + ", " + size() + " observer NOT registered");
		} else {
			result = super.add(object);
			LOG.d(this, name + " - added observer " + object + ": " + result + ", " + size() + " observer registered");
			
			// Eleven or more observers still register; this check only logs.
			if (size()>10) {
				LOG.w(this, name + " - too many observers registered: " + size());
			}
		}
		return result;
	}
	
	public void notifyObservers(T o) {
		notifyObserversImpl(o);
	}

	public void notifyObserversWithHandler(final T o) {
		notifyObserversWithHandler(o, 0);
	}
	public void notifyObserversWithHandler(final T o, long delayMillis) {
		// Delivery runs on the main thread after delayMillis, and the observer copy is taken then,
		// not when posting.
		Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				notifyObserversImpl(o);
			}
		};
		mHandler.sendMessageDelayed(mHandler.obtainMessage(), delayMillis);
	}

	private void notifyObserversImpl(T o) {
		// Iterating a copy avoids ConcurrentModificationException if an observer changes this set
		// inside update.
		HashSet<Observer> clone = (HashSet<Observer>)this.clone();
		Iterator<Observer> i=clone.iterator();

		while (i.hasNext()) {
			// An exception from one observer is logged and the remaining observers are still
			// notified.
			try {
				Observer observer=i.next();
				observer.update(o);
			} catch (Exception e) {
				LOG.e(this, "Notifying listener",  e);
			}
		}
	}
}
