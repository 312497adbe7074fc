/*
 * Picks how an item is opened, based on its type and the configured audio and video player
 * choices. Audio goes to the in-process controller or to an external app. Video goes to the
 * controller when the required player type is Chromecast, otherwise to VideoViewActivity or an
 * external player. Any other type is sent to an app the user picks through a chooser. Before video
 * is handed elsewhere, the shared MediaPlayerController is paused.
 */
package com.welrifen.core.item.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.welrifen.core.MimeUtil;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.ItemAction;
import com.welrifen.core.item.ItemActionBuilder;
import com.welrifen.core.item.ItemList;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerFactory;
import com.welrifen.mediaplayer.MediaUtil;
import com.welrifen.mediaplayer.video.VideoPlayer;
import com.welrifen.mediaplayer.video.VideoViewActivity;

import java.io.File;

public class ItemActionsDefault
{
	/**
	 * The row press is resolved through ItemActionBuilder, which gets the row's context, the item
	 * list and the view; no adapter is passed. The resulting action then runs.
	 */
	public static void executePressAction( Item item, View view, ItemList itemList)
	{
		Context context = view.getContext();
		ItemAction itemAction = ItemActionBuilder.getItemAction(context, item, null, itemList, view);
		itemAction.getAction().doPressAction();
	}

	public static void executeDefaultMediaAction(Item item, Context context)
	{
		if (item.getType() == Item.ItemTypes.AUDIO)
		{
			// audio mediaplayer
			executeDefaultAudioAction(item, context, Item.PlayMode.LOCAL);
		}
		else if (item.getType() == Item.ItemTypes.VIDEO)
		{
			// stop audio
			MediaPlayerController.instance().pause();

			// The player type is asked for STREAMING mode, but the Chromecast case then plays with
			// LOCAL mode through the audio path.
			if (new MediaPlayerFactory().getRequiredMediaPlayerType(Item.PlayMode.STREAMING) == MediaPlayerFactory.MediaPlayerType.Chromecast)
			{
				// chromecast, use the audio action
				executeDefaultAudioAction(item, context, Item.PlayMode.LOCAL);
			}
			else if (VideoPlayer.getVideoPlayer() == 0)
			{
				// welrifen video player
				RssManager.setConsumed(item, Item.ConsumedStates.IN_PROGRESS, true);
				// The intent carries no extras, so the item goes to VideoViewActivity through init
				// before the activity is started. Audio is stopped, not just paused, before the
				// video screen opens.
				VideoViewActivity.init(item);
				MediaPlayerController.instance().stop();
				context.startActivity(new Intent(context, VideoViewActivity.class));
			}
			else
			{
				// external video player
				MediaUtil.playInExternalPlayer(context, item);
			}
		}
		else
		{
			// not audio or video, let the user choose an app
			// open with file://
			File file = new File(item.getFilename());
			// Any non-audio, non-video item is opened from its local file path through a file URI,
			// typed by MimeUtil.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), MimeUtil.getMimeType(item, item.getFilename()));
			// NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(Intent.createChooser(intent, "This is not supported audio or video"));
		}
	}

	/**
	 * The item may be null here, and only the external-player branch checks for that. playOrPause
	 * receives the item as is.
	 */
	public static void executeDefaultAudioAction(Item item, Context context, Item.PlayMode playMode)
	{
		if (MediaPlayerController.instance().getAudioPlayer() == 0 || MediaPlayerController.instance().getAudioPlayer() == 1)
		{
			// welrifen audio mediaplayer or vlc player
			MediaPlayerController.instance().playOrPause(item, playMode);
		}
		else if (MediaPlayerController.instance().getAudioPlayer() == 2)
		{
			// external audio player
			// stop in-process mediaplayer
			MediaPlayerController.instance().pause();

			// With nothing loaded, the user gets a toast instead of an external player launch.
			if (item == null)
			{
				Toast.makeText(context, "There is no media file loaded into the player, press on a downloaded episode to play it.", Toast.LENGTH_LONG).show();
			}
			else
			{
				MediaUtil.playInExternalPlayer(context, item);
			}
		}
	}
}
