package com.torvenex.android.activity.podcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.torvenex.android.activity.applicationlog.ApplicationLogEntryViewActivity;
import com.torvenex.android.activity.category.CategoriesActivity;
import com.torvenex.android.activity.item.ItemListAdapter;
import com.torvenex.android.welrifen.menus.MenuIds;
import com.torvenex.android.mediaplayer.SwitchViewActivity;
import com.torvenex.android.util.Constants;
import com.torvenex.android.view.Dialogs;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssItem;
import com.torvenex.rss.RssManager;

/**
 * <p>This is where all actions for the
 * feed menu are utilized.</p>
 */
public class ChannelActions implements MenuIds, ChannelActivityIds, Constants{
	
	private static String NL = "\n";

	/**
	 * @param activity - the activity where the actions belong. 
	 * @return true if the id was handled; feed diagnostics and feed image updates return false, as do unknown ids
	 */
	public static boolean doAction(int id, final RssChannel channel, Activity activity, ListAdapter channelListAdapter, int position, View view) {

		// Stays true for every handled id unless a branch below clears it.
		boolean ret = true;

		// Toggle the channel's done items
		if (id == FILTER_DONE_ADD_ID || id == FILTER_DONE_REMOVE_ID) {
			// These ids assume the adapter passed in is an ItemListAdapter; any other adapter
			// throws ClassCastException here.
			ItemListAdapter itemListAdapter = (ItemListAdapter)channelListAdapter;
			// Toggling the hide-done setting and re-applying the items happen together, so the
			// list reflects the new setting at once.
			itemListAdapter.setItems(
				channel.getItems(),
				ItemListAdapter.toggleAndGetHideDoneItems(activity.getApplicationContext())
			);

			RssManager.notifyAdapters(2);

		} else if (id == FEED_CATEGORIES_ID) {
			
			// Init the categories selector activity
			CategoriesActivity.init(channel);

			// Start the selector view
			activity.startActivity(new Intent(activity, CategoriesActivity.class));

		} else if (id == DISPLAY_APPLICATION_LOG_ENTRY_ID) {

			// Start the selector view
			activity.startActivity(new Intent(activity, ApplicationLogEntryViewActivity.class));

		} else if (id == SHARE_FEED_ID) {

			share(channel, activity);

		} else if (id == DELETE_CHANNEL_ID) {
			// Deletion happens only when the user confirms; this method returns before the dialog
			// is answered.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			String nl = "\n\n";
			StringBuilder message = new StringBuilder();
			message.append("Are you sure you want to delete the feed?");
			message.append(nl).append(channel.getTitleOrNickname());
			
			builder
				.setTitle("Delete Feed")
				.setMessage(message.toString())
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						RssManager.deleteChannel(channel);
						RssManager.getChannelListAdapter().notifyDataSetChanged();
						dialog.dismiss();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			
		} else if (id == MOVE_MODE_ID){
			
			// Moving relies on the position in the full list, so it is refused while a filter is
			// active.
			if (RssManager.getChannelListAdapter().isFiltered()){
				Toast.makeText(activity.getBaseContext(), "Please clear the filter to move feeds", Toast.LENGTH_LONG).show();
			} else {
				//
				// We need to start move mode
				//
				ChannelMover.instance().setFeedToMove(
					activity.getBaseContext(),
					(RssChannel)channelListAdapter.getItem(position),
					position
				);
			}
			
		} else if (id == EDIT_ID){
			// Launch dialog for editing the feed. 
			ChannelEditActivity.prepareForEdit(RssManager.getChannelListAdapter().getFilteredChannels().elementAt(position));
			// Request code 1 must match the case in doActivityResult that saves the edited feed.
			activity.startActivityForResult(new Intent(activity, ChannelEditActivity.class), 1);
			
		} else if (id == CHANNEL_DESCRIPTION_VIEW_ID){
			
			RssChannel feed = channel;
			Dialogs.showWebPage(activity, feed.getTitleOrNickname(), feed.getDescription());
			
		} else if (id == MARK_ALL_DONE_ID){
			
			// Mark the channel's items as done
			RssManager.markConsumed(channel, RssItem.ConsumedStates.DONE);

			RssManager.notifyAdapters(3);

		} else if (id == MARK_ALL_NEW_ID){
			
			// Mark the channel's items as new
			RssManager.markConsumed(channel, RssItem.ConsumedStates.NEW);
			
			RssManager.notifyAdapters(3);

		} else if (id == UPDATE_CHANNEL_ID){
			
			// Update the channel's items
			RssManager.refreshChannel(channel, true);

		} else if (id == SWITCH_VIEW_ID) {
			SwitchViewActivity.init(view);
			activity.startActivity(new Intent(activity, SwitchViewActivity.class));

		} else if (id == FEED_DIAGNOSTICS_ID) {
			ChannelDiagnosticsActivity.init(channel.getUrl());
			activity.startActivity(new Intent(activity, ChannelDiagnosticsActivity.class));
			// Diagnostics opens a screen but still reports the id as unhandled.
			ret = false;

		} else if (id == UPDATE_FEED_IMAGE_ID) {
			// Delete the feed image
			channel.deleteImage();

			// Reset the drawable
			channel.resetDrawable();

			// Update the channel's items and get a new image
			RssManager.refreshChannel(channel, true);
			// The image is deleted and the drawable reset before the refresh, so the refresh
			// fetches a new image; the id is still reported as unhandled.
			ret = false;

		} else {
			ret = false;
		}
		return ret;
	}


	/**
	 * <p>Shares a news item or feed as plain text</p>
	 */
	public static void share(Object feedOrItem, Activity activity){

		// Starts empty and has each labelled section appended in turn, separated by blank lines.
		String channelInfo = "";
		String actionText = "Podcast/Article";

		if (feedOrItem instanceof RssChannel){
			actionText = "Feed";
			RssChannel feed = (RssChannel)feedOrItem;

			channelInfo  = channelInfo + "Feed: " + NL + feed.getTitleOrNickname();
			channelInfo = channelInfo + "\n\n" + "URL: " + NL + feed.getUrl();
			channelInfo = channelInfo + "\n\nDescription: " + NL + feed.getDescription();

		} else {
			// Anything that is not an RssChannel is cast to RssItem; any other type throws
			// ClassCastException.
			RssItem item = (RssItem)feedOrItem;

			channelInfo  = channelInfo + "Podcast/Article: " + NL + item.getTitle();
			// News items share their link; other items share their enclosure URL.
			if (item.getType()==RssItem.ItemTypes.NEWS){
				channelInfo = channelInfo + "\n\n" + "URL: " + NL + item.getLink();
			} else {
				channelInfo = channelInfo + "\n\n" + "URL: " + NL + item.getEnclosureUrl();
			}
			channelInfo = channelInfo + "\n\n" + "Description: " + NL + item.getDescription();
			channelInfo = channelInfo + "\n\n" + "This content comes from: " + NL + item.getChannel().getTitleOrNickname();
			channelInfo = channelInfo + "\n\n" + "URL: " + NL + item.getChannel().getUrl();

		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "WelriFen is sharing a " + actionText + " with you");
		intent.putExtra(Intent.EXTRA_TEXT, channelInfo);
		// A chooser is shown so the user picks the app that receives the text.
		activity.startActivity(Intent.createChooser(intent, "Share " + actionText));

	}
	
	/**
	 * @param requestCode - The request code that was returned
	 * @param resultCode - The result code
	 */
	public static void doActivityResult(int requestCode, int resultCode){

		switch (requestCode) {
		case 1:
			// OK (saved) pushed -- otherwise, we assume they cancelled.
			if (resultCode == Activity.RESULT_OK){
				// Invalidated before the edited channel is saved and refreshed.
				RssManager.getChannelListAdapter().notifyDataSetInvalidated();

				// Retrieve the new channel that was edited
				RssChannel newChannel = ChannelEditActivity.getChannelEdited();
				
				// Save the new channel to the database
				RssManager.getDbAdapter().updateChannel(newChannel);
				
				// Refresh the channel
				RssManager.refreshChannel(newChannel, true);
			}
			// Runs for both OK and cancel, so the edit state is always cleared after request 1.
			ChannelEditActivity.cleanUp();
			break;

		default:
			break;
		}

	}
	
	

}
