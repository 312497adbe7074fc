/*
 * Pairs an observed object of any type with an Android context for observers.
 */
package com.welrifen.observers;

import android.content.Context;

public class BaseEvent<T> {
	public T observable; 
	public Context context;
	
	public BaseEvent(T observable, Context context) {
		this.observable = observable;
		this.context = context;
	}
}
