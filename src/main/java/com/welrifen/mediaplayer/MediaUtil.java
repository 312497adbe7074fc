/*
 * Links items to Android media facilities: media scanning, media store id lookup by path, and
 * playback in the built-in player or an external app. External launches record the item in
 * ExternalPlayerState on success; on failure they show a dialog, casting the context to Activity.
 */
package com.welrifen.mediaplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welrifen.core.Flurry;
import com.welrifen.core.MimeUtil;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;
import com.welrifen.util.SqlUtil;

public class MediaUtil {

	private MediaUtil() {
	}
	
	public static void scanMedia(Item item, String path) {
		String mimeType = MimeUtil.getMimeType(item, path);
		// Without a resolvable mime type the file is not scanned.
		if (mimeType != null) {
			MediaScanner mediaScanner = new MediaScanner(path, mimeType);
			MediaScannerConnection conn = new MediaScannerConnection(RssManager.getContext(), mediaScanner);
			// The connection is handed to the client before connect, because
			// onMediaScannerConnected calls scanFile on it.
			mediaScanner.setConn(conn);
			conn.connect();
		}
	}
	
	public static String lookupId(ContentResolver cr, Uri uri, String path) {
		String[] cols = null;
		// Matches rows whose DATA column equals the path exactly, with the path escaped by SqlUtil
		// before it is quoted.
		String where = MediaStore.MediaColumns.DATA + "='" + SqlUtil.escapeSql(path) + "'";
		String id = null;
		Cursor cursor = cr.query(uri, cols, where, null, null);
		// Only the first matching row is read, and its column 0 is returned as the id; no match
		// gives null.
		if (cursor.moveToFirst()) {
			id = cursor.getString(0);
		}
		cursor.close();
		return id;
	}

	public static void streamMedia(Item item, Context context) {
		if (item.getType() == Item.ItemTypes.AUDIO) {
			MediaPlayerController.instance().playOrPause(item, Item.PlayMode.STREAMING);
		} else {
			// Non-audio items pause the built-in player before the external app takes over the
			// stream.
			MediaPlayerController.instance().pause();
			streamInExternalPlayer(context, item);
		}
	}
	
	private static boolean streamInExternalPlayer(Context context, Item item) {
		boolean success = false;
		
		try {
			String url = item.getEnclosureUrl();
			Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			String mimeType = MimeUtil.getMimeType(item, item.getFilename());
			if (item.getType() == Item.ItemTypes.YOUTUBE) {
				// YouTube items get no type, so the intent resolves on the URL alone.
				videoIntent.setDataAndType(Uri.parse(url), null);
			} else {
				videoIntent.setDataAndType(Uri.parse(url), mimeType);
			}
			context.startActivity(videoIntent);
			ExternalPlayerState.getInstance().rememberPlayingItem(item);
			
			Flurry.onEvent("Play video external stream");
			success = true;
		} catch (Exception e) {
			if (item.getType() == Item.ItemTypes.YOUTUBE) {
				Dialogs.showMessage((Activity) context, "YouTube Player", "Cannot find YouTube player", false);
			} else {
				Dialogs.showMessage((Activity) context, "This episode cannot be streamed: ", e.getMessage(), false);
			}
		}
		
		return success;	
	}
	
	public static boolean playInExternalPlayer(Context context, Item item) {
		boolean success = false;
		
		// Resolve the mime type of the file
		String path = item.getFilename();
		String mimeType = MimeUtil.getMimeType(item, path);
		
		Uri uri = null;
		
		// Look up the media id, if we can find one
		if (item.getType() == Item.ItemTypes.AUDIO) {
			String id = lookupId(context.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
			if (id != null) {
				LOG.i("MediaUtil", "Launching audio from content library into external player - " + path + " - " + mimeType);
				uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
			} else {
				LOG.i("MediaUtil", "Launching audio from path into external player - " + path + " - " + mimeType);
				uri = Uri.parse("file://" + path);
			}

			Flurry.onEvent("Play audio external local");		
		} else if (item.getType() == Item.ItemTypes.VIDEO) {
			LOG.i("MediaUtil", "Launching video from path into external player - " + path + " - " + mimeType);
			uri = Uri.parse("file://" + path);
			
			Flurry.onEvent("Play video external local");		
		} else {
	  		// Any type other than audio or video shows a toast and returns false without launching
	  		// anything.
	  		Toast toast = Toast.makeText(context, "Unknown mime type - " + path + " - [" + mimeType + "]", Toast.LENGTH_SHORT);
	     	toast.show();		
			return success;
		}

		try {
	    	Intent launchIntent = new Intent(Intent.ACTION_VIEW);
			launchIntent.setDataAndType(uri, mimeType);
			context.startActivity(launchIntent);
			// The item is remembered only after startActivity returned without throwing.
			ExternalPlayerState.getInstance().rememberPlayingItem(item);
			success = true;
		} catch (Exception e) {
			Dialogs.showMessage((Activity) context, "This episode cannot be played: ", e.getMessage(), false);
		}
		
		return success;		
	}
 }
