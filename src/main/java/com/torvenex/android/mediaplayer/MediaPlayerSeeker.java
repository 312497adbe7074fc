/*
 * Seeks a media player. Local playback seeks directly. For streams it needs a change event: from
 * FROYO on it seeks once any buffering is reported, and on older versions it passes the target
 * through getCappedSeekPosition.
 */
package com.torvenex.android.mediaplayer;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.aocate.media.MediaPlayer;
import com.torvenex.android.mediaplayer.MediaPlayerController.PlayMode;
import com.torvenex.android.util.ApiCompatibility;
import com.torvenex.android.util.LOG;
import com.torvenex.util.MathUtil;

public class MediaPlayerSeeker {

	public static void seekTo(Context context, MediaPlayer mediaPlayer, MediaPlayerChangeEvent event, PlayMode playMode, int desiredPosition) {
		if (playMode == PlayMode.LOCAL) {
			mediaPlayer.seekTo(desiredPosition);
		} else {
			if (event == null) {
				LOG.i(MediaPlayerSeeker.class, "Not seeking, MediaPlayerChangeEvent is null");
			} else if (ApiCompatibility.isVersionAtLeast(Build.VERSION_CODES.FROYO)) {
				//just seek without throttling
				if (event.bufferPercent == 0) {
					Toast.makeText(context, "Stream is not ready to seek yet, try again in a little bit", Toast.LENGTH_LONG).show();
				} else {
					mediaPlayer.seekTo(desiredPosition);	
				}
			} else {
				mediaPlayer.seekTo(getCappedSeekPosition(event, desiredPosition));
			}
		}
	}

	public static int getCappedSeekPosition(MediaPlayerChangeEvent event, int desiredPosition) {
		// Converts the buffered percentage to a position in duration units: 40 percent of 600000
		// is 40*600000/100 = 240000. Multiplying before dividing keeps integer division from
		// truncating the percentage to 0.
		int maxBufferedPosition = event.bufferPercent*event.duration/100;
		int seekPosition = MathUtil.ceil(desiredPosition, maxBufferedPosition);
		return seekPosition;
	}
	
}
