/*
 * Offers a menu action that opens a dialog listing the available playback speeds and applies the
 * chosen one. The title shows the current speed. A pick is mapped back to a value by its row
 * position, saved and applied through the controller's VariableSpeed, after which the optional
 * dismiss listener runs. While a Chromecast is connected, only a toast is shown.
 */
package com.welrifen.mediaplayer.variablespeed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.core.actions.ICoreAction;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.chromecast.ChromeCastMediaPlayer;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.menus.SimpleMenuRowAdapter;

public class ActionVariableSpeedSelector implements ICoreAction {

	/**
	 * Optional; stays null unless set, and is only called after a speed is picked from the dialog.
	 */
	private IDismissListener dismissListener;

	public interface IDismissListener {
		public void onDismiss();
	}
	
	public void setOnDismissListener(IDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	@Override
	public String getTitle() {
		return("Variable speed - " + MediaPlayerController.instance().getVariableSpeed().getSpeed() + "x");
	}

	@Override
	public void doAction(final Activity activity, View view) {
		
		// Speed changes are refused while casting, so no dialog is built in that case.
		if (!ChromeCastMediaPlayer.isChromecastConnected()) {
			new MaterialDialog.Builder(activity)
				.title("Variable speed")
				.adapter(buildAdapter(activity), new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						// which is the row position, so this relies on getVariableSpeedValues
						// returning the same sorted list that buildAdapter used; a changed custom
						// speed between build and pick would shift the match.
						float speed = Float.parseFloat(VariableSpeedIncrementer.getVariableSpeedValues(activity)[which]);
						MediaPlayerController mpc = MediaPlayerController.instance();
						mpc.getVariableSpeed().updateVariableSpeed(activity, mpc, speed);
						
						dialog.dismiss();
						
						// Runs after the dialog closes and only if a listener was set.
						if (dismissListener != null) {
							dismissListener.onDismiss();
						}
					}
				})
				.show();
		}
		else {
			Toast.makeText(activity, "Chromecast with variable speed is not supported", Toast.LENGTH_SHORT).show();
		}
	}
	
	@NonNull
	private SimpleMenuRowAdapter buildAdapter(Activity activity) {
		SimpleMenuRowAdapter adapter = new SimpleMenuRowAdapter(activity);

		// The compare is by text, so the current speed is marked only when its String.valueOf form
		// matches an entry exactly; a stored 1.0f matches "1.0" but not "1".
		String currentSpeed = String.valueOf(MediaPlayerController.getVariableSpeed().getSpeed());
		
		String[] settings = VariableSpeedIncrementer.getVariableSpeedValues(activity);
		for (int i = 0; i < settings.length; i++) {
			// The row position i is passed along with a flag that is true only for the entry
			// matching the current speed.
			adapter.addRow(new SimpleMenuRow(settings[i] + "x", "", 0, i, settings[i].equals(currentSpeed)));
		}
		return adapter;
	}
}
