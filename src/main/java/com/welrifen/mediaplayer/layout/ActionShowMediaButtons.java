/*
 * Menu action whose title reads "Show media buttons" while the layout is LAYOUT_GONE and "Hide
 * media buttons" otherwise; choosing it toggles the layout through MediaPlayerLayout.switchLayout.
 */
package com.welrifen.mediaplayer.layout;

import android.app.Activity;
import android.view.View;

import com.welrifen.core.actions.ICoreAction;

public class ActionShowMediaButtons implements ICoreAction {
	@Override
	public String getTitle() {
		return ((MediaPlayerLayout.getCurrentMediaLayout() == MediaPlayerLayout.LAYOUT_GONE) ? "Show" : "Hide") + " media buttons";
	}

	@Override
	public void doAction(Activity activity, View view) {
		MediaPlayerLayout.switchLayout(activity);
	}
}
