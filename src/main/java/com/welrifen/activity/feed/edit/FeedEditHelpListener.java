/*
 * Click handler that shows a dialog titled "Feed option help", using the String tag of the view
 * given at construction as the message.
 */
package com.welrifen.activity.feed.edit;

import android.app.Activity;
import android.view.View;

import com.welrifen.util.Dialogs;

public class FeedEditHelpListener implements View.OnClickListener {
	private View view;
    
	public FeedEditHelpListener(final View view) { 
		this.view = view;
	}

	@Override
	public void onClick(final View v) {
		Dialogs.showMessage((Activity) v.getContext(), "Feed option help", (String) view.getTag(), false);
	}
}
