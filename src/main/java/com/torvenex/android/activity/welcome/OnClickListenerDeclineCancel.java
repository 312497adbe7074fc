/*
 * Flags the welcome sequence as cancelled and finishes the activity, so no later message is shown.
 */
package com.torvenex.android.activity.welcome;

import android.view.View;

public class OnClickListenerDeclineCancel extends OnClickListenerDecline
{
	@Override
	public void onClick(View view)
	{
		WelcomeMessages.setCancelled(true);
		activity.finish();
	}
}
