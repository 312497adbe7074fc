package com.torvenex.android.mediaplayer;

import android.content.Context;

/**
 * 
 * This interface represents a listener for change events.
 * 
 */
public interface ChangeListener {
	
	/**
	 * Receives a change event; data is whatever the notifier passes and may be null.
	 */
	public void onChanged(Context context, Object data);
	
}
