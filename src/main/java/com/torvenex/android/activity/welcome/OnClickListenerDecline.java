/*
 * Changes only the caption; a click still sets RESULT_OK and advances.
 */
package com.torvenex.android.activity.welcome;

public class OnClickListenerDecline extends OnClickListenerAccept
{
	@Override
	public String getButtonCaption()
	{
		return "Decline";
	}
}
