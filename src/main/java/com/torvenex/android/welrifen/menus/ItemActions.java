/*
 * Turns user gestures on episodes into actions: context-menu choices, row presses and default
 * playback. executeContextAction maps a menu id to one action and reports whether it knew the id;
 * executePressAction picks an action from the item's type and download state. They share helpers
 * that route playback to the shared media controller, the video screen, an external player or a
 * stream, showing a streaming warning until it is accepted. The video player choice is static
 * state set through setVideoPlayer.
 */
package com.torvenex.android.welrifen.menus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torvenex.android.activity.applicationlog.ApplicationLogEntryViewActivity;
import com.torvenex.android.activity.item.ItemViewActivity;
import com.torvenex.android.activity.playlist.Playlist;
import com.torvenex.android.activity.playlist.PlaylistAddSelectorActivity;
import com.torvenex.android.activity.playlist.PlaylistManager;
import com.torvenex.android.activity.playlist.UserPlaylist;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.mediaplayer.MediaPlayerController.PlayMode;
import com.torvenex.android.mediaplayer.MediaUtil;
import com.torvenex.android.mediaplayer.VideoViewActivity;
import com.torvenex.android.util.Constants;
import com.torvenex.android.util.LOG;
import com.torvenex.android.util.MimeUtil;
import com.torvenex.rss.RssManager;
import com.torvenex.rss.item.ItemListAdapter;
import com.torvenex.rss.item.ItemRowPopulator;
import com.torvenex.rss.item.RssItem;
import com.torvenex.rss.item.RssItem.ConsumedStates;
import com.torvenex.rss.item.RssItemList;

public class ItemActions implements MenuIds, Constants
{
	/**
	 * Preference key recording that the streaming warning was accepted.
	 */
	private final static String STREAM_OVER_CELL_WARNING = "STREAM_OVER_CELL_WARNING"; 	
	private final static int VIDEO_PLAYER_INTEGRATED = 0;
	private final static int VIDEO_PLAYER_EXTERNAL = 1;
	
	/**
	 * Only 0 selects the built-in video screen; setVideoPlayer accepts any int and every other
	 * value sends video to an external player.
	 */
	private static int videoPlayer = VIDEO_PLAYER_INTEGRATED;
	
	public static void setVideoPlayer(int videoPlayer) {
		ItemActions.videoPlayer = videoPlayer;
	}
	
	/**
	 * Returns false only when the menu id matches none of the branches, so the caller can handle
	 * the item itself; every recognised id returns true, including the delete cases whose dialog
	 * answers arrive later.
	 */
	public static boolean executeContextAction(final RssItem rssItem, 
			MenuItem menuItem, View view, final Activity activity, ItemListAdapter itemListAdapter)
	{
		boolean executed = true;
		
		if (menuItem.getItemId() == STREAM_MEDIA_ID) 
		{
			streamAfterShowingStreamDialogOnce(activity, rssItem);
		} 
		else if (menuItem.getItemId() == PLAY_AND_FLAG_CURRENT_AS_DONE)
		{
			/* set the current one as done */
			RssItem currentItem = MediaPlayerController.instance().getCurrentItem();
			// Marking the playing episode done comes before playOrPause, so switching to the new
			// episode leaves the old one flagged as finished.
			if (currentItem != null)
				RssManager.setConsumed(currentItem, ConsumedStates.DONE);
			
			/* and now play the new one */
			MediaPlayerController.instance().playOrPause(rssItem, PlayMode.LOCAL);			
		}
		else if (menuItem.getItemId() == PLAY_WITH_INTERNAL_PLAYER_ID) 
		{
			MediaPlayerController.instance().playOrPause(rssItem, PlayMode.LOCAL);
		}
		else if (menuItem.getItemId() == DELETE_MEDIA_ID) 
		{
			new AlertDialog.Builder(activity) 
			.setTitle("Delete episode file?") 
			.setMessage("Are you sure you want to delete the media?")
			
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					// Items of a virtual channel are deleted outright; for other channels only the
					// downloaded file is removed and the item stays.
					if (rssItem.getChannel().isVirtual())
						RssManager.deleteItem(rssItem.getChannel(), rssItem, "User manually deleted");
					else
						rssItem.deleteEnclosure("User manually deleted");
					RssManager.notifyAdapters(14);
					dialog.dismiss();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	                        	               
				}
			})
			.show();
			 
		}
		else if (menuItem.getItemId() == REMOVE_FROM_QUEUE_ID)
		{
			// Checking membership first lets the toast say whether anything was removed; the
			// cancel branch below removes without checking.
			if (RssManager.getDownloadQueue().contains(rssItem))
			{
				RssManager.getDownloadQueue().remove(rssItem);
				Toast.makeText(activity, "Removed episode from queue", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(activity, "Episode is not in the queue", Toast.LENGTH_SHORT).show();
			}
		}
		else if (menuItem.getItemId() == CANCEL_DOWNLOAD_ID)
		{
			RssManager.getDownloadQueue().remove(rssItem);
			Toast.makeText(activity, "Download cancelled", Toast.LENGTH_SHORT).show();
		}
		else if (menuItem.getItemId() == ITEM_DESCRIPTION_VIEW_ID) 
		{
			Intent i = new Intent(activity, ItemViewActivity.class);
			// The viewer is initialised through a static call before it starts, and opens in news
			// mode when the channel's guessed media type is news.
			ItemViewActivity.init((RssItemList)itemListAdapter.getItems(), rssItem, rssItem.getChannel().guessMediaType() == RssItem.ItemTypes.NEWS ? true : false);
			activity.startActivity(i);
		} 
		else if (menuItem.getItemId() == DOWNLOAD_ID) 
		{
			RssManager.getDownloadQueue().add(rssItem);
			Toast.makeText(activity.getBaseContext(), "Episode added to download queue", Toast.LENGTH_SHORT).show();
		} 
		else if (menuItem.getItemId() == FORCE_DOWNLOAD_ID) 
		{
			RssManager.getDownloadQueue().add(rssItem);
			// Added first so that moveToTop finds the item in the queue.
			RssManager.getDownloadQueue().moveToTop(rssItem);
			Toast.makeText(activity.getBaseContext(), "Episode added to download queue", Toast.LENGTH_SHORT).show();
			rssItem.enableForceDownload(activity);
		} 
		else if (menuItem.getItemId() == CONSUMED_ID_NEW) 
		{
			// Marking as new also rewinds the stored play position to the start.
			rssItem.setPlayPosition(0);
			RssManager.setConsumed(rssItem, ConsumedStates.NEW);
			ItemRowPopulator.populateProgressBar(view, rssItem, true);
			
		} 
		else if (menuItem.getItemId() == CONSUMED_ID_IN_PROGRESS) 
		{
			RssManager.setConsumed(rssItem, ConsumedStates.IN_PROGRESS);
			ItemRowPopulator.populateProgressBar(view, rssItem, true);
		} 
		else if (menuItem.getItemId() == CONSUMED_ID_DONE) 
		{
			RssManager.setConsumed(rssItem, ConsumedStates.DONE);
			ItemRowPopulator.populateProgressBar(view, rssItem, true);			
		}	
		else if (menuItem.getItemId() == PLAY_WITH_EXTERNAL_PLAYER_ID)
		{
			MediaPlayerController.instance().pause();
			MediaUtil.playInExternalPlayer(activity, rssItem);
		}
		else if (menuItem.getItemId() == PLAY_VIDEO_AS_AUDIO_ID)
		{
			MediaPlayerController.instance().playOrPause(rssItem, PlayMode.LOCAL);
		}
		else if (menuItem.getItemId() == DELETE_EXPIRED_ITEM_ID)
		{
			new AlertDialog.Builder(activity) 
			.setTitle("Confirmation?") 
			.setMessage("Are you sure you want to delete the item?")
			
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					RssManager.deleteItem(rssItem.getChannel(), rssItem, "User manually deleted expired");
					itemListAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	                        	               
				}
			})
			.show();
		}
		else if (menuItem.getItemId() == SHARE_ITEM_ID)
		{
			ChannelActions.share(rssItem, activity);
		}
		else if (menuItem.getItemId() == ADD_ITEM_TO_USER_PLAYLIST_ID)
		{
			PlaylistAddSelectorActivity.init(rssItem);
			activity.startActivity(new Intent(activity, PlaylistAddSelectorActivity.class));
		}
		else if (menuItem.getItemId() == REMOVE_FROM_CURRENT_USER_PLAYLIST_ID)
		{
			Playlist playlist = PlaylistManager.getCurrentPlaylist(false);
			// Only a user playlist supports removal; a null context is passed since toasts are
			// off.
			if (playlist instanceof UserPlaylist)
			{
				UserPlaylist userPlaylist = (UserPlaylist)playlist;
				userPlaylist.remove(null, rssItem, false);
				RssManager.notifyAdapters(4);
			}
			else
			{
				LOG.w(ItemActions.class, "Cannot remove episode from non-user playlist");
			}
			
		}
		
		else if (menuItem.getItemId() == DISPLAY_APPLICATION_LOG_ENTRY_ID)
		{
			activity.startActivity(new Intent(activity, ApplicationLogEntryViewActivity.class));
		}
		else
			executed = false;
		
		return executed;
	}
	
	public static void executePressAction(final RssItem rssItem, View view, RssItemList items)
	{
		Context context = view.getContext();
		
		// Type is checked before download state, so YouTube and news items never reach the
		// download branches below.
		if (rssItem.getType() == RssItem.ItemTypes.YOUTUBE)
		{
			streamAfterShowingStreamDialogOnce(context, rssItem);
		}
		else if (rssItem.getType() == RssItem.ItemTypes.NEWS)
		{
			Intent i = new Intent(context, ItemViewActivity.class);
			ItemViewActivity.init(items, rssItem, true);
			context.startActivity(i);
			ItemRowPopulator.populateProgressBar(view, rssItem, true);
		}
		else if (rssItem.getState() == RssItem.States.DOWNLOADED)
		{
			executeDefaultMediaAction(rssItem, context);
		}
		else if (rssItem.getState() == RssItem.States.DOWNLOADING || rssItem.getState() == RssItem.States.QUEUED)
		{
			RssManager.getDownloadQueue().remove(rssItem);
			Toast.makeText(view.getContext(), "Download cancelled", Toast.LENGTH_SHORT).show();
		}		
		else if (MediaPlayerController.getAudioPlayer() == 1)
		{
			MediaPlayerController.instance().pause();
			streamAfterShowingStreamDialogOnce(context, rssItem);
		}
		else	// download episode
		{
			// Queued downloads are marked new and the row's changeable parts are redrawn at once.
			RssManager.getDownloadQueue().add(rssItem);
			RssManager.setConsumed(rssItem, ConsumedStates.NEW);
			ItemRowPopulator.populateChangeables(view, rssItem, true);
			Toast.makeText(context, "Episode added to download queue", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void executeDefaultMediaAction(RssItem rssItem, Context context)
	{
		if (rssItem.getType() == RssItem.ItemTypes.AUDIO)
		{
			executeDefaultAudioAction(rssItem, context, PlayMode.LOCAL);
		}
		else if (rssItem.getType() == RssItem.ItemTypes.VIDEO)
		{
			// Audio playback is paused before any video starts, whichever player handles it.
			MediaPlayerController.instance().pause();
			if (videoPlayer == VIDEO_PLAYER_INTEGRATED)
			{
				RssManager.setConsumed(rssItem, ConsumedStates.IN_PROGRESS);
				VideoViewActivity.init(rssItem);
				context.startActivity(new Intent(context, VideoViewActivity.class));
			}
			else
			{
				MediaUtil.playInExternalPlayer(context, rssItem);
			}
		}
		else
		{
			// Neither audio nor video: the file is offered through a chooser to any app that
			// accepts its MIME type, derived from the filename.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( "file:" + rssItem.calculateFilename()
					));
			intent.setDataAndType(intent.getData(), MimeUtil.getMimeType(rssItem.calculateFilename()));
			context.startActivity(Intent.createChooser(intent, "This is not supported audio or video"));
		}
	}
	
	public static void executeDefaultAudioAction(final RssItem rssItem, final Context context, PlayMode playMode)
	{
		// Setting values 0 and 1 play through the shared controller, 2 hands the item to an
		// external player, and any other value does nothing.
		if (MediaPlayerController.getAudioPlayer() == 0
				|| MediaPlayerController.getAudioPlayer() == 1)
		{
			MediaPlayerController.instance().playOrPause(rssItem, playMode);
		}
		else if (MediaPlayerController.getAudioPlayer() == 2)
		{
			MediaPlayerController.instance().pause();
			// A null item is possible here, and then only a hint is shown.
			if (rssItem == null)
				Toast.makeText(context, "There is no media file loaded into the player, press on a downloaded episode to play it." , Toast.LENGTH_LONG ).show();
			else
				MediaUtil.playInExternalPlayer(context, rssItem);
		}
	}
	
	public static void streamAfterShowingStreamDialogOnce(final Context context, final RssItem rssItem)
	{
		final String message = "Streaming on slow mobile networks may not be reliable.\n\n" +
				"When using Android 2.2 or greater, you may experience " +
				"Application Not Responding (ANR) messages when streams stop (mostly when " +
				"switching from one stream to another)." +
				"Wnen this occurs, press 'wait'." +
				"Once the stream has stopped, the application will continue.";
		
		final SharedPreferences settings = context.getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0);
		boolean confirmedDataWarning = settings.getBoolean(STREAM_OVER_CELL_WARNING, false);
		
		// The dialog shows until OK is pressed once; Cancel leaves the flag false, so the warning
		// returns on the next stream attempt.
		if (!confirmedDataWarning)
			new AlertDialog.Builder(context) 
			.setTitle("Stream on mobile networks") 
			.setMessage(message)
			
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					final SharedPreferences.Editor trackEditor = settings.edit();
					trackEditor.putBoolean(STREAM_OVER_CELL_WARNING, true);
					// The flag is committed before streaming starts, so the warning stays
					// suppressed whatever happens to the stream.
					trackEditor.commit();
					
					MediaUtil.streamMedia(rssItem, context);
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	                        	               
				}
			})
			.show();
		else
			MediaUtil.streamMedia(rssItem, context);
		
	}
	
	
}
