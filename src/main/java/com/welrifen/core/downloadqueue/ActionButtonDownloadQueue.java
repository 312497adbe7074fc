/*
 * Header button that opens the download queue screen when tapped and, on each view update,
 * switches between a normal and a paused download icon and shows itself only while the queue holds
 * items.
 */
package com.welrifen.core.downloadqueue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.welrifen.core.RssManager;
import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;
import com.welrifen.util.AndroidUtil;

public class ActionButtonDownloadQueue extends ActionButton {

	public ActionButtonDownloadQueue(final Activity activity) {
		
		super(new View.OnClickListener() {
			// Code that runs when action button is clicked
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, DownloadQueueActivity.class));
			}
			}, 
			// Icon and title to use for display
			Icons.getId(Icons.Icon.DOWNLOAD), "Download Queue");
	}

	
	@Override
	public void updateView() {
		ImageButton imageButton = (ImageButton) getChild();

		int buttonResourceId;
		// Passing true also checks the power, WiFi-only and free-space conditions, so the paused
		// icon shows whenever any condition, including those preferences, would block downloads.
		if (RssManager.getDownloadConditions().getFailingDownloadCondition(true) == null) {
			buttonResourceId = Icons.getId(Icons.Icon.DOWNLOAD);
		}
		else {
			buttonResourceId = Icons.getId(Icons.Icon.DOWNLOAD_PAUSED);
		}

		imageButton.setImageDrawable(AndroidUtil.makeDrawable(imageButton.getContext(), buttonResourceId));
		setVisibility(DownloadQueue.getInstance().size() > 0);
	}

}
