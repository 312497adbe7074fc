/*
 * Static helpers that adjust a window's status bar depending on the running Android version.
 */
package com.welrifen.core;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.welrifen.util.ApiCompatibility;

public class StatusBar {

	public static void configureTranslucency(Window window) {
		if (ApiCompatibility.isVersionAtLeast(Build.VERSION_CODES.M)) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	// Android 5.0+, otherwise a NOP
	public static int setColor(Window window, int color) {
		if (ApiCompatibility.isVersionAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
			// The no-argument Handler binds to the calling thread's Looper, so the caller's thread
			// needs one; the flags and color are applied later when the message is handled, while
			// the color is returned at once.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(color);
				}
			}.sendEmptyMessage(0);
		}
		return color;
	}
	
}
