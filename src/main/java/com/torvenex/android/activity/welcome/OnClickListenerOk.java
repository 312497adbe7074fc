/*
 * Behaves the same as accepting, with the caption "Ok" instead.
 */
package com.torvenex.android.activity.welcome;

public class OnClickListenerOk extends OnClickListenerAccept
{
	@Override
	public String getButtonCaption()
	{
		return "Ok";
	}
}
