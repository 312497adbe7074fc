/*
 * Shows a two-item dialog for one category, offering Rename and Delete. Rename reopens the
 * category in CategoryCreateDialog's edit mode. Delete opens a second, yes/no dialog, and only Yes
 * passes the category to RssManager.deleteCategory. Nothing is changed until the user confirms in
 * one of those follow-up dialogs.
 */
package com.welrifen.activity.category;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelList;

public class CategoryActionChooser
{

	public void show(final Context context, final Category category)
	{
		new MaterialDialog.Builder(context)
		.title("Modify category")
		.items(new String[] { "Rename", "Delete" })
		.itemsCallback(new MaterialDialog.ListCallback()
		{
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
			{
				// which is the tapped item's index in the items array, so 0 is Rename and 1 is
				// Delete.
				if (which==0)
				{
					// Edit mode pre-fills the input with the current name and saves the result
					// through RssManager.updateCategory.
					new CategoryCreateDialog().show(itemView.getContext(), category, CategoryCreateDialog.Mode.Edit);
				} else if (which == 1) {
					// The category's name is shown in the question so the user can see which one
					// will go; "No" only closes the dialog and deletes nothing.
					new MaterialDialog.Builder(context)
					.title("Delete category")
					.content("Are you sure you want to delete the category?\n\n" + category.getName())
					.positiveText("Yes")
					.onPositive(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
							// Runs only from the positive button, with the context given to show,
							// not the item view's.
							RssManager.deleteCategory(category, context);
						}
					})
					.negativeText("No")
					.show();
				} else {
					ChannelList channelList = RssManager.getChannelListAdapter().getChannels();
					String[] channels = new String[channelList.size()];
					for (int i = 0; i < channels.length; i++)
					{
						Channel channel = channelList.get(i);
						channels[i] = channel.getTitle();
					}
					
					Integer[] selectedIndices = null;
					new MaterialDialog.Builder(context)
					.title("Select feeds for this category")
					.items(channels)
					.itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice()
					{
						@Override
						public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text)
						{
							return true;
						}
					})
					.positiveText("Save")
					.onPositive(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
						}
					})
					.negativeText("Cancel")
					.show();
					
				}
			}
		}).show();
	}

	
	
	
}
