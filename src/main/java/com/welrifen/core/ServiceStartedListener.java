package com.welrifen.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves service start notification onto the UI thread, so subclasses can touch views in
 * doAfterServiceStarts.
 */
public abstract class ServiceStartedListener implements RssManager.ServiceStartedListener {

	@Override
	public void onStarted() {
		// Start a handler that will be on the UI thread (no longer on the service thread)
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// We have now gotten onto the UI thread.  Do any post-service-start work now.
				doAfterServiceStarts();
			}
		};

		// Generate a message that will be handled on the UI thread
		handler.sendMessage(handler.obtainMessage(6));
	}

	/**
	 * Always runs on the main thread, after onStarted has returned.
	 */
	public abstract void doAfterServiceStarts();

}
