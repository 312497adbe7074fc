package com.welrifen.billing;

import android.content.Context;

/**
 * Stand-in: the free install with an in-app purchase of the full version. No purchase is made
 * here; only a test's own call to setPurchase sets one.
 */
public class BillingPremium extends Billing {

	private final Context context;
	private Purchase purchase = null;

	public BillingPremium(Context context) {
		this.context = context;
	}

	public Purchase getPurchase() {
		return purchase;
	}

	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public boolean isPurchased() {
		return purchase != null;
	}

	@Override
	public boolean isAuthorized() {
		return isPurchased() || !new Trial().isTrialExpired(context);
	}
}
