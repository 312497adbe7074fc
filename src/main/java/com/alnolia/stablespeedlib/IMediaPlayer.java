/*
 * An interface for a media player that takes a file path or a content Uri as its source, prepares
 * synchronously or asynchronously, and offers start, pause, seek, stop, reset and release. It adds
 * a settable playback speed to those controls. Five nested listener interfaces carry asynchronous
 * events back to the client: prepared, completion, error, seek-complete and buffering percent.
 */
package com.alnolia.stablespeedlib;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public interface IMediaPlayer {
    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnErrorListener {
        void onError(Exception e);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    int getCurrentPosition();

    boolean isPlaying();

    void pause();

    void prepare() throws IOException;

    void prepareAsync() throws IllegalStateException;

    void reset();

    void release();

    void seekTo(int msec);

    void setDataSource(String path) throws IOException;

    String getDataSource();

    void setDataSource(Context context, Uri dataSourceUri) throws IOException;

    Uri getDataSourceUri();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener errorListener);

    void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener);

    void start();

    /**
     * In VariableSpeedMediaPlayer the value is stored as given, and a speed of 0 reaches the audio
     * stretcher as 1.0.
     */
    void setPlaybackSpeed(float speed);

    float getPlaybackSpeed();

    void stop();

    int getDuration();
}
