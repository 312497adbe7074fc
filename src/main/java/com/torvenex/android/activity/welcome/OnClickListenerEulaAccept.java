/*
 * Saves EULA acceptance to preferences before the inherited click advances to the next message.
 */
package com.torvenex.android.activity.welcome;

import android.view.View;

public class OnClickListenerEulaAccept extends OnClickListenerAccept
{
	@Override
	public void onClick(View view)
	{
		WelcomeMessages.setEulaAccepted(activity, true);
		super.onClick(view);
	}
}
