/*
 * Wraps notifyDataSetChanged on an adapter in a Runnable; with a null adapter, run does nothing.
 */
package com.welrifen.util;

import android.widget.BaseAdapter;

public class NotifyDataSetChangedRunnable implements Runnable {
	protected BaseAdapter adapter = null;
	
	public NotifyDataSetChangedRunnable(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void run() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}		
	}

}
