package com.welrifen.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Simple message dialogs.
 */
public class Dialogs {

	/**
	 * With finishOnClose the activity finishes once the dialog is closed (it only hosts the
	 * dialog).
	 */
	public static void showMessage(final Activity activity, String title, String message, final boolean finishOnClose) {
		// The dismiss listener runs however the dialog closes (OK, back or a tap outside), so
		// finishOnClose ends the activity in every case.
		new MaterialDialog.Builder(activity)
				.title(title)
				.content(message)
				.positiveText("OK")
				.dismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (finishOnClose) {
							activity.finish();
						}
					}
				})
				.show();
	}

	public static void showException(Activity activity, Exception e, boolean finishOnClose) {
		LOG.e(Dialogs.class, "Showing exception", e);
		// toString gives the exception's class name and then its message, so an exception with a
		// null message still shows its class.
		showMessage(activity, "Error", e.toString(), finishOnClose);
	}

	/**
	 * A tip that is shown until it has been seen once; the preference key records that. With
	 * showAgain it is shown even when seen before.
	 */
	public static void showDialogOnceWithPreference(Context context, String preferenceKey, String title, String message,
			boolean finishOnClose, boolean showAgain) {
		if (!showAgain && PreferenceUtil.getApplicationPreference(context, preferenceKey, false)) {
			return;
		}
		// Marked as seen before it is shown, so closing the dialog at once still counts as seen.
		PreferenceUtil.saveApplicationPreference(context, preferenceKey, true);
		if (context instanceof Activity) {
			showMessage((Activity) context, title, message, finishOnClose);
		} else {
			// A plain Context has no activity to finish, so finishOnClose has no effect here.
			new MaterialDialog.Builder(context).title(title).content(message).positiveText("OK").show();
		}
	}

	public static void showExternalStorageWarning(Activity activity) {
		showMessage(activity, "Storage unavailable",
				"The storage directory cannot be reached (is the SD card mounted or shared over USB?)."
				+ "\n\nUntil it is available, episodes cannot be downloaded or played.", false);
	}

	/**
	 * On OK the app restarts, so that a changed setting takes effect everywhere.
	 */
	public static void showMessageAndRestart(final Activity activity, String title, String message) {
		new MaterialDialog.Builder(activity)
				.title(title)
				.content(message)
				.positiveText("OK")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
						// Only the positive button restarts; closing the dialog any other way
						// leaves the app running.
						AndroidUtil.restartMe(activity);
					}
				})
				.show();
	}

	/**
	 * Shows HTML text, such as a feed or episode description.
	 */
	public static void showWebPage(Activity activity, String title, String html) {
		WebView webView = new WebView(activity);
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// wrapInScrollView is false because the WebView scrolls its own content.
		new MaterialDialog.Builder(activity)
				.title(title)
				.customView(webView, false)
				.positiveText("OK")
				.show();
	}
}
