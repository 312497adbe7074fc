/*
 * Shows a one-time warning about streaming over mobile networks before an item is streamed, then
 * hands the item to MediaUtil.streamMedia. Whether the warning was accepted is kept as a boolean
 * in the app's private shared preferences, so the dialog appears only until the user presses OK
 * once.
 */
package com.welrifen.core.item.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.BaseAdapter;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaUtil;

public class ItemActionStreamMedia implements IItemAction
{
	private static final String STREAM_OVER_CELL_WARNING = "STREAM_OVER_CELL_WARNING";

	/**
	 * Ignores the adapter and view and streams the item straight away, going through the same
	 * warning check as any other caller.
	 */
	@Override
	public void doIt(BaseAdapter adapter, Activity activity, Item item, View view)
	{
		stream(activity, item);
	}

	public static void stream(final Context context, final Item item)
	{
		final String message = "Streaming on slow mobile networks may not be reliable.\n\n" +
				"You may experience Application Not Responding (ANR) messages when streams stop (mostly when switching from one stream to another)." +
				"When streams stop, or when you switch from one stream to another, you may experience Application Not Responding (ANR) messages.  When this occurs, press 'wait'.  Once the stream has stopped, the application will continue.";
		// check if warning appeared
		final SharedPreferences settings = context.getSharedPreferences("DOGG_CATCHER_PREFERENCES", Context.MODE_PRIVATE);
		// A missing key reads as false, so on a fresh install the dialog is shown.
		final boolean confirmedDataWarning = settings.getBoolean(STREAM_OVER_CELL_WARNING, false);
		if (!confirmedDataWarning)
		{
			// When the dialog is shown, streaming starts only from the OK handler and not from
			// this method.
			new AlertDialog.Builder(context).setTitle("Stream on mobile networks").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// user has seen the warning.  Don't show again
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(STREAM_OVER_CELL_WARNING, true);
					// commit writes synchronously, so the flag is saved before streaming starts
					// and a later call skips the dialog.
					editor.commit();

					MediaUtil.streamMedia(item, context);
					dialog.dismiss();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				// Cancel saves nothing, so the warning appears again on the next stream request.
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		else
		{
			// The warning was already accepted, so streaming starts with no prompt.
			MediaUtil.streamMedia(item, context);
		}
	}

	@Override
	public String getTitle()
	{
		return "Stream";
	}
}
