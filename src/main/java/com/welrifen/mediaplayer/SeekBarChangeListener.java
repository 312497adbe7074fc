/*
 * Turns seek bar drags into playback seeks. onProgressChanged stores the latest progress and
 * whether the user caused it, and refreshes the shown position while the user drags. On release,
 * onStopTrackingTouch converts that stored percentage into a position and seeks, unless the shared
 * static behaviour setting disables seeking.
 */
package com.welrifen.mediaplayer;

import android.widget.SeekBar;

public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    
    /**
     * Static, so one setting applies to every listener; 0 equals ENABLED, and the legacy value 1
     * acts like enabled because only DISABLED is checked.
     */
    private static int seekBarBehavior = 0;
    
    private static final int SEEKBAR_BEHAVIOR_DISABLED = 2;

    private static final int SEEKBAR_BEHAVIOR_ENABLED = 0;
    private static final int SEEKBAR_BEHAVIOR_LONG_PRESS_LEGACY = 1;

    private int progress = 0;
    private boolean fromUser = false;
    
    private MediaPlayerController mediaPlayerController;
    
    public SeekBarChangeListener(MediaPlayerController mediaPlayerController) {
        this.mediaPlayerController = mediaPlayerController;
    }

    public static void setSeekBarBehavior(int newSeekBarBehavior) {
        seekBarBehavior = newSeekBarBehavior;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// With no current item nothing is stored, so a later release still sees the previous
    	// progress and fromUser values.
    	if(mediaPlayerController.getCurrentItem() != null) {
            this.progress = progress;
            this.fromUser = fromUser;
            if(fromUser) {
            	if(getMediaPlayer() != null) {
                    mediaPlayerController.updateSeekbarDisplay(progress);
            	}
            }
    	}
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * On release, seek to the chosen position unless seeking is disabled.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(fromUser) {
            if(seekBarBehavior != SEEKBAR_BEHAVIOR_DISABLED) {
           		seekToProgress();
            }
        }
    }

    private void seekToProgress() {
        // Progress is read as a percentage and cast to float first, so dividing by 100 doesn't
        // truncate to zero; e.g. 25 with a max of 200000 gives 50000.
        int position = (int)(((float)progress * mediaPlayerController.getCurrentItem().getPlayMaxPosition()) / 100f);
        // A release in any other state is ignored.
        if(mediaPlayerController.getState() == MediaPlayerController.PlayState.PLAYING || mediaPlayerController.getState() == MediaPlayerController.PlayState.PAUSED) {
            	mediaPlayerController.seekTo(position);
        }
    }

    private IMediaPlayer getMediaPlayer() {
        return mediaPlayerController.getMediaPlayer();
    }
}
