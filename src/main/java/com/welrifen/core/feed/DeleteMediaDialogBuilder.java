package com.welrifen.core.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrifen.core.actions.UserActions;
import com.welrifen.core.item.Item;

/**
 * Asks before deleting an episode's media file; on confirmation the file is deleted and the
 * optional onDismiss is run.
 */
public class DeleteMediaDialogBuilder {

	public interface IOnDialogDismiss {
		void doIt();
	}

	/**
	 * onDismiss may be null. It runs only after Delete; Cancel closes without calling it. The
	 * caller still has to show the returned builder.
	 */
	public static AlertDialog.Builder build(Activity activity, final Item item, final IOnDialogDismiss onDismiss) {
		return new AlertDialog.Builder(activity)
			.setTitle("Delete audio/video file")
			.setMessage("Delete the file of \"" + item.getTitle() + "\"?")
			.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new UserActions().deleteMedia(item);
					if (onDismiss != null) {
						onDismiss.doIt();
					}
				}
			})
			.setNegativeButton("Cancel", null);
	}
}
