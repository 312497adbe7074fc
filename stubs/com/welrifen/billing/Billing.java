package com.welrifen.billing;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the app's Google Play billing layer (not served here). It answers unpaid: nothing is
 * purchased. What stays in force is the app's own trial (Trial): while it runs, or after a
 * purchase, the app is authorized.
 */
public abstract class Billing {

	private static Billing instance;

	public static void initialize(Billing billing, Object listener) {
		instance = billing;
	}

	public static Billing getInstance() {
		return instance;
	}

	public abstract boolean isPurchased();

	public abstract boolean isAuthorized();

	public Object getReleaseChannel() {
		return "No store (billing stand-in)";
	}

	public void showApplicationStartMessages(Activity activity) {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
