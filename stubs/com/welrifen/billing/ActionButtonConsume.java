package com.welrifen.billing;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

/**
 * Stand-in for the header button that consumes (gives back) the in-app purchase. It shows only
 * while a purchase exists, which the stand-in never makes.
 */
public class ActionButtonConsume extends ActionButton {

	public ActionButtonConsume(final Activity activity) {
		super(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BillingPremium) Billing.getInstance()).setPurchase(null);
				Toast.makeText(activity, "Purchase consumed", Toast.LENGTH_SHORT).show();
			}
		}, Icons.getId(Icons.Icon.ANDROID_MARKET), "Consume purchase");
	}

	@Override
	public void updateView() {
		super.updateView();
		setVisibility(Billing.getInstance() != null && Billing.getInstance().isPurchased());
	}
}
