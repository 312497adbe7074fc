/*
 * Event whose source is an AudioPlaylistManager and which carries the playlist that was current
 * when it was created, along with the context passed on to BaseEvent.
 */
package com.welrifen.activity.playlist.audio;

import android.content.Context;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.observers.BaseEvent;

public class AudioPlaylistEvent extends BaseEvent<AudioPlaylistManager> {
    private Playlist currentPlaylist;

    public AudioPlaylistEvent(AudioPlaylistManager source, Context context, Playlist currentPlaylist) {
        super(source, context);
        this.currentPlaylist = currentPlaylist;
    }
}
