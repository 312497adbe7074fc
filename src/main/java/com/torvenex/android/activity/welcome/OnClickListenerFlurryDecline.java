/*
 * Records that tracking was offered, so getMessages leaves this prompt out next time, then
 * advances without enabling tracking.
 */
package com.torvenex.android.activity.welcome;

import android.view.View;

public class OnClickListenerFlurryDecline extends OnClickListenerDecline
{
	@Override
	public void onClick(View view)
	{
		WelcomeMessages.setFlurryOfferred(activity, true);
		super.onClick(view);
	}
}
