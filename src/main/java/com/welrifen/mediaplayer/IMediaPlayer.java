/*
 * The contract the controller uses to drive any player. Its methods follow the shape of Android's
 * MediaPlayer: set a data source, prepare or prepareAsync, start, pause, seek or stop, then reset
 * or release. Results arrive through the nested listener interfaces. It also adds capability
 * checks for local playback, support for a given episode, readiness and seeking while paused, plus
 * a speed setter that depends on the play mode.
 */
package com.welrifen.mediaplayer;

import com.welrifen.core.item.Item;

import java.io.IOException;

public interface IMediaPlayer {
	
    public interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    public interface OnErrorListener {
        /**
         * Reports failures as an exception rather than numeric codes. MediaPlayerErrorListener
         * passes it to the controller.
         */
        void onError(Exception e);
    }

    public interface OnBufferingUpdateListener {
        /**
         * The percent is stored by MediaPlayerBufferingListener for later reads.
         */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
    
	int getCurrentPosition();
	
	int getDuration();

	void pause();

	void prepare() throws IOException;

	void prepareAsync() throws IllegalStateException;

	void reset();

	void seekTo(int mediaPosition);

	void setDataSource(String string) throws IOException;

	void setOnBufferingUpdateListener(OnBufferingUpdateListener mediaPlayerBufferingUpdateListener);

	void setOnCompletionListener(OnCompletionListener mediaPlayerCompletionListener);

	void setOnErrorListener(OnErrorListener mediaPlayerErrorListener);
	
    void setOnPreparedListener(OnPreparedListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener);

	void start() throws IOException;

	void stop();

	void setPlaybackSpeed(float speed, Item.PlayMode playMode);

	boolean supportsLocalPlayback();
	
	/**
	 * Indicates whether the player supports playing 
	 * this episode.
	 * @return an EpisodeSupportedResult for the item
	 */
	EpisodeSupportedResult supportsEpisode(Item item);

	void release();

	boolean isReady();

	boolean supportsSeekWhenPaused();
	
}
