/*
 * Base button listener for welcome messages: a click sets the result to OK and advances the owning
 * WebViewActivity, which must be set through setActivity before any click.
 */
package com.torvenex.android.activity.welcome;

import android.app.Activity;
import android.view.View;

public class OnClickListenerAccept implements View.OnClickListener
{
	protected WebViewActivity activity = null;
	
	public OnClickListenerAccept()
	{
	}

	public void setActivity(WebViewActivity newValue)
	{
		activity = newValue;
	}
	
	public WebViewActivity getActivity()
	{
		return activity;
	}
	
	public void onClick(View view)
	{
		activity.setResult(Activity.RESULT_OK);
		activity.displayNextMessage();
	}
	
	public String getButtonCaption()
	{
		return "Accept";
	}
}
