/*
 * Holds one welcome page, with no setters: a raw HTML resource id, a title, and the listeners for
 * the left and right buttons. Either listener may be null, and WebViewActivity then hides that
 * button.
 */
package com.torvenex.android.activity.welcome;

public class WelcomeMessage
{
	private int resourceId = -1;
	private String title = "";
	private OnClickListenerAccept leftButtonListener = null;
	private OnClickListenerAccept rightButtonListener = null;

	public WelcomeMessage(int resourceId, String title, OnClickListenerAccept leftButtonListener, OnClickListenerAccept rightButtonListener)
	{
		this.resourceId = resourceId;
		this.title = title;
		this.leftButtonListener = leftButtonListener;
		this.rightButtonListener = rightButtonListener;
	}
	
	public OnClickListenerAccept getLeftButtonListener()
	{
		return leftButtonListener;
	}
	
	public OnClickListenerAccept getRightButtonListener()
	{
		return rightButtonListener;
	}
	
	public int getResourceId()
	{
		return resourceId;
	}

	public String getTitle()
	{
		return title;
	}
}
