/*
 * Queues a playing item's state for cloud sync whenever playback pauses or stops.
 */
package com.welrifen.sync;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;

public class AudioPausingObserver implements Observer  {
    @Override
    public void update(BaseEvent<?> observable) {
        // Assumes only play-state events arrive here; any other event type throws
        // ClassCastException.
        PlayStateChangedEvent event = (PlayStateChangedEvent) observable;

        // When pausing, save state to the cloud
        if ((event.playState == MediaPlayerController.PlayState.PAUSED ||
                event.playState == MediaPlayerController.PlayState.STOPPED) && FeedSynchronizer.getInstance() != null) {
            FeedSynchronizer.getInstance().addPendingEpisodeChange(event.item);
        }
    }
}
