/*
 * Contract for each subscribe tab: one-time init, deferred content loading and a tab title.
 */
package com.welrifen.activity.subscribe;

import android.app.Activity;
import android.view.View;

public interface ILoadableFragment 
{
	public void init(Activity activity, View viewHeader);
	public void loadContent();
	public String getTitle();
}
