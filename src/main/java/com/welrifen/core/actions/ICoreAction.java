/*
 * A user action: a display title and the work run when chosen.
 */
package com.welrifen.core.actions;

import android.app.Activity;
import android.view.View;

public interface ICoreAction {
	public String getTitle();
	public void doAction(Activity activity, View view);
}
