/*
 * Header button labelled Testing whose click makes the validator store a bad storage setting and
 * bad directories for the first two feeds, so the storage warning can be triggered on demand.
 */
package com.welrifen.util.storage;

import android.app.Activity;
import android.view.View;

import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

public class ActionButtonStorageWarningTest extends ActionButton {
	public ActionButtonStorageWarningTest(final Activity activity) {
		super(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Storage.getStorageDirectoryValidator().prepareForTest(activity);								
			}
		}, Icons.getId(Icons.Icon.FEED_OPTIONS),
				"Testing");
	}
}
