/*
 * Runs a fixed demo script against a variable-speed player built on an mpg123-backed decoder
 * class. The script plays one file at 4x, moves to 0.5x with a seek, then pauses and resumes, and
 * seeks near the end at 2x. Its completion callback then plays a second file at 2x for ten
 * seconds. Timing comes from Thread.sleep, so the script blocks its thread for about a minute. The
 * decoder is initialised before the player is built and cleaned up in the finally block, whether
 * or not playback succeeds.
 */
package com.alnolia.stablespeedlib;

import android.util.Log;

import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.IMediaPlayer;
import com.welrifen.mediaplayer.variablespeed.VariableSpeedMediaPlayer;

import java.io.IOException;

public class SimpleSample {

    String podcast2 = "/storage/sdcard0/carcast/podcasts/1363853713488.mp3";
    String podcast1 = "/storage/sdcard0/carcast/podcasts/1363834561767.mp3";

    public void playSample() throws Exception {
        try {
            Mpg123AudioDecoder.initDecoder();
            final VariableSpeedMediaPlayer player = new VariableSpeedMediaPlayer(Mpg123AudioDecoder.class);

            player.setDataSource(podcast1);

            player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    Log.d("StableSpeed", "************* Seeked to " + mp.getCurrentPosition());
                }
            });
            // The callback calls playNextTrack, so the second file plays on whatever thread
            // delivers completion, while playSample may still be sleeping.
            player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.d("StableSpeed", "************* " + "Completed!");
                    try {
                        playNextTrack(player);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The speed is set before prepare, so playback starts at 4x.
            player.setPlaybackSpeed(4.0f, Item.PlayMode.LOCAL);
            player.prepare();

            Log.d("StableSpeed", "Duration is " + player.getDuration());

            player.start();

            Thread.sleep(5000);

            player.setPlaybackSpeed(0.5f, Item.PlayMode.LOCAL);
            player.seekTo(2000);

            Thread.sleep(4000);

            Log.d("StableSpeed", "************* " + "Pause for a bit");
            player.pause();

            Thread.sleep(2000);

            Log.d("StableSpeed", "************* " + "Starting again");
            player.start();

            player.setPlaybackSpeed(2.0f, Item.PlayMode.LOCAL);

            // For example, a duration of 600000 gives 585000, fifteen seconds before the end, and
            // a duration under 15000 gives a negative target.
            int nearTheEnd = player.getDuration() - 15000;
            Log.d("StableSpeed", "************* " + "Seeking to near the end " + nearTheEnd);
            player.seekTo(nearTheEnd);

            Log.d("StableSpeed", "************* " + "Waiting for completion");
            try {
                // This leaves 30 seconds for the last 15 seconds of audio to finish at 2x and for
                // the completion callback to fire. An interrupt only ends the wait early.
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                Log.d("StableSpeed", "************* " + "Done waiting for completion");
            }

        } finally {
            Mpg123AudioDecoder.cleanupDecoder();
        }
    }

    /**
     * The player is reset before the new source is set, and the speed is set before prepare. After
     * ten seconds the track is stopped and the player released.
     */
    private void playNextTrack(VariableSpeedMediaPlayer player) throws IOException, InterruptedException {
        player.reset();
        player.setDataSource(podcast2);
        player.setPlaybackSpeed(2.0f, Item.PlayMode.LOCAL);
        Log.d("StableSpeed", "************* " + "Prepare new track");
        player.prepare();
        Log.d("StableSpeed", "************* " + "Start new track");
        player.start();
        Log.d("StableSpeed", "************* " + "Wait new track");
        Thread.sleep(10000);
        Log.d("StableSpeed", "************* " + "Stop new track");
        player.stop();
        player.release();
    }
}
