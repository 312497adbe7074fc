package com.welrifen.billing;

import android.content.Context;

/**
 * Stand-in: there is one install, the free one with an in-app purchase (BillingPremium); it is
 * never the paid package.
 */
public class BillingFactory {

	public static Billing getBilling(Context context) {
		return new BillingPremium(context.getApplicationContext());
	}

	public static boolean isPaid(Context context) {
		return false;
	}

	public static boolean isPremium(Context context) {
		return Billing.getInstance() != null && Billing.getInstance().isPurchased();
	}
}
