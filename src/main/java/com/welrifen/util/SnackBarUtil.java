/*
 * Shows a short message. It prefers a long Toast when a context is given, otherwise a short
 * Snackbar with white text on the given view, and otherwise it logs a warning.
 */
package com.welrifen.util;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenex.android.applications.welrifen.v1_0.R;

public class SnackBarUtil {

	public static void show(Context toastContext, ViewGroup coordinatorLayoutChild, String text) {

		//try and used a toast if context is set
		if (toastContext != null) {
			Toast.makeText(toastContext, text, Toast.LENGTH_LONG).show();
		} else if (coordinatorLayoutChild != null) {
			Snackbar snackBar = Snackbar.make(coordinatorLayoutChild, text, Snackbar.LENGTH_SHORT);
			// The text view is looked up by id inside the Snackbar's own layout, so that its color
			// can be set to white.
			TextView snackBarTextView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
			snackBarTextView.setTextColor(Color.WHITE);
			snackBar.show();
		} else {
			LOG.w(SnackBarUtil.class, "Unable to display toast or snackbar, both toastContext and coordinatorLayoutChild are null");
		}
	}

}
