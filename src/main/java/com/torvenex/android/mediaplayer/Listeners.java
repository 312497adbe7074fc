/*
 * Keeps a list of ChangeListener objects without duplicates and calls each one's onChanged with a
 * context and a value. The call happens either at once on the calling thread or later through a
 * Handler on the main looper. add and remove log the listener count under the name given at
 * construction.
 */
package com.torvenex.android.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvenex.android.util.LOG;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Wrapper class for change listeners.
 */
public class Listeners<T> extends Vector<ChangeListener> {

	private static final long serialVersionUID = 6487063304594838680L;

	public Listeners(String name) {
		this.name = name;
	}
	
	/**
	 * The field initializer runs before the constructor body, so the constructor's argument
	 * replaces this default.
	 */
	private String name = "NoName";
	
	public void notifyListeners(Context context,final T o) {
		notifyListenersImpl(context, o);
	}
	
	public void notifyListenersWithHandler(Context context, T o) { 
		notifyListenersWithHandler(context, o, 0);
	}
	
	public void notifyListenersWithHandler(final Context context, final T o, long delay) {
		Handler handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				notifyListenersImpl(context,o);
			}
		};
		// The message is queued even for a delay of 0, so listeners run on a later pass of the
		// main looper, not within this call.
		handler.sendMessageDelayed(handler.obtainMessage(), delay);
	}
	
	private void notifyListenersImpl(Context context, T o) {
    	// The try wraps the whole loop, so an exception from one listener is logged and the
    	// listeners after it are not called.
    	try {
			Enumeration<ChangeListener> en = elements();
			while (en.hasMoreElements()) {
				ChangeListener listener = (ChangeListener)en.nextElement();
				listener.onChanged(context, o);
			}
    	} catch (Exception e) {
    		LOG.e(this, "Notifying listeners",e);
    	}
	}
	
    @Override
    public boolean add(ChangeListener changeListener) {
    	boolean result = false;
    	if (contains(changeListener)) {
        	LOG.i(this, name + " - listener already registered "+changeListener+", "+elementCount+" listeners registered");
    	} else {
    		result = super.add(changeListener);
    		LOG.i(this, name + " - added listener "+changeListener+": "+result+", "+elementCount+" listeners registered");
    	}
    	return result;
    }
    
	public boolean remove(ChangeListener changeListener) {
    	boolean result = super.remove(changeListener);
    	LOG.i(this, name + " - removed listener "+changeListener+": "+result+", "+elementCount+" listeners registered");
    	return result;
    }
    
    /**
     * Notifies every listener, not only the new one, and does so even when add rejected a
     * duplicate.
     */
    public void addAndNotify(Context context, ChangeListener busyChangedListener, T o) {
    	add(busyChangedListener);
    	notifyListeners(context, o);
    }
}
