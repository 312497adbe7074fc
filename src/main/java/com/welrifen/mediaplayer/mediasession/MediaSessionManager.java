/*
 * Owns a single framework MediaSession that turns media-button, transport and car commands into
 * player calls, and that publishes player state and metadata back to the system. getInstance()
 * creates the singleton and builds the session, on the main thread if needed. The play-state
 * observer feeds PLAYING, PAUSED, STOPPED and SEEKING events into publishState(), which sets the
 * playback state and then the metadata. Car UI mode limits the advertised actions to play/pause
 * plus the car's custom actions.
 */
package com.welrifen.mediaplayer.mediasession;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.Item.PlayMode;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.MediaPlayerController.PlayState;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.mediaplayer.auto.AndroidAuto;
import com.welrifen.mediaplayer.auto.VoiceSearcher;
import com.welrifen.mediaplayer.headset.HeadsetButtonEventHandler;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.LOG;

/**
 * For Lollipop+
 * Manages connectivity to media devices for play/pause/etc events. 
 * Including headphones, bluetooth and android auto.
 */
public class MediaSessionManager {
    
    private MediaSession mediaSession;
    private Context context;
    
    /**
     * Singleton; only the context from the first getInstance call is ever kept.
     */
    private static MediaSessionManager mediaSessionManager;
    
    private Observer playStateObserver = new Observer() {
        @Override
        public void update(BaseEvent<?> event) {
            PlayStateChangedEvent playStateChangedEvent = (PlayStateChangedEvent) event;
            LOG.i(MediaSessionManager.class, event.toString() + " " + playStateChangedEvent.item.getLoggingDescription());

            // Other states such as PREPARING are dropped here, so the session never reports a
            // connecting state through this path.
            if (playStateChangedEvent.playState == PlayState.PLAYING ||
                playStateChangedEvent.playState == PlayState.PAUSED  ||
                playStateChangedEvent.playState == PlayState.STOPPED ||
                playStateChangedEvent.playState == PlayState.SEEKING) {

                publishState(playStateChangedEvent);
            }
        }
    };

    public static MediaSessionManager getInstance(Context context) {
        // The null check is unsynchronised, so the first call is expected from a single thread.
        if (mediaSessionManager == null) {
            mediaSessionManager = new MediaSessionManager();
            mediaSessionManager.init(context);
            // Set after init; initInternal uses its own parameter, but setPlaybackState reads this
            // field.
            mediaSessionManager.context = context;
        }
        
        return mediaSessionManager;
    }
	
    public void init(Context context) {
        // Off the main thread, session creation is posted to the main looper, so mediaSession
        // stays null until that message runs. Calls to setActive or publishState before then find
        // no session.
        if (AndroidUtil.isOnMainThread()) {
            initInternal(context);
        } else {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    initInternal(context);
                }

            }.sendEmptyMessage(0);
        }
	}
    
	private void initInternal(final Context context) {
		// The session tag is the class's simple name.
		mediaSession = new MediaSession(context, getClass().getSimpleName());
        mediaSession.setFlags(MediaSessionUtil.SESSION_FLAGS);
        // Activated immediately, before a callback is set.
        mediaSession.setActive(true);        
        
        MediaSession.Callback mSessionCallback = new MediaSession.Callback() {
            @Override
            public void onPlay() {
                LOG.i(MediaSessionManager.class, "onPlay");
                // onPlay and onPause send the same play/pause key, so the headset handler's own
                // toggle decides the result. getClass() here is the anonymous callback's class.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                new HeadsetButtonEventHandler().handleEvent(getClass(), context, keyEvent);
            }

            @Override
            public void onPause() {
                LOG.i(MediaSessionManager.class, "onPause");
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                new HeadsetButtonEventHandler().handleEvent(getClass(), context, keyEvent);
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                LOG.i(MediaSessionManager.class, "onPlayFromMediaId");
                // The media id must be the decimal item id; a non-numeric id throws
                // NumberFormatException.
                Item item = RssManager.findItem(Integer.valueOf(mediaId));
                MediaPlayerController.instance().playOrPause(item, PlayMode.LOCAL);
            }

            @Override
            public void onPlayFromSearch(final String query, Bundle extras) {
                LOG.i(MediaSessionManager.class, "onPlayFromSearch: " + query);
                VoiceSearcher searcher = new VoiceSearcher();
                Playlist playlist = AudioPlaylistManager.getInstance().getCurrentPlaylist();
                Item item = searcher.search(playlist, query);
                // A voice search never interrupts current playback. When nothing matches, it
                // resumes the current item instead.
                if (MediaPlayerController.instance().getState() != PlayState.PLAYING) {
                    if (item == null) {
                        MediaPlayerController.instance().playOrPauseCurrent();
                    } else {
    	                MediaPlayerController.instance().playOrPause(item, PlayMode.LOCAL);
                    }
                }
            }

            @Override
            public void onRewind() {
                LOG.i(MediaSessionManager.class, "onRewind");
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND);
                new HeadsetButtonEventHandler().handleEvent(getClass(), context, keyEvent);
            }

            @Override
            public void onFastForward() {
                LOG.i(MediaSessionManager.class, "onFastForward");
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                new HeadsetButtonEventHandler().handleEvent(getClass(), context, keyEvent);
            }

            @Override
            public void onSkipToPrevious() {
                LOG.i(MediaSessionManager.class, "onSkipToPrevious");
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                new HeadsetButtonEventHandler().handleEvent(getClass(), context, keyEvent);
            }

            @Override
            public void onSkipToNext() {
                LOG.i(MediaSessionManager.class, "onSkipToNext");
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
                new HeadsetButtonEventHandler().handleEvent(getClass(), context, keyEvent);
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                LOG.d(MediaSessionManager.class, "onCustomAction: " + action);
                // Only "rew", "ff" and "next" are handled; any other action is ignored. "next"
                // ends the current item through finishPlay(true).
                if (action.equals("rew")) {
                    MediaPlayerController.instance().rewind();
                } else if (action.equals("ff")) {
                    MediaPlayerController.instance().fastForward();
                } else if (action.equals("next")){
                    MediaPlayerController.instance().finishPlay(true);
                }
            }
        };
        
        mediaSession.setCallback(mSessionCallback);
	}
	
	public void setActive() {
        LOG.i(this, "Setting MediaSession to active and stealing the buttons");

		mediaSession.setActive(true);
        // Re-asserts the state after activation, so the system routes media buttons to this
        // session.
        stealButtons();
	}

	public void publishState(PlayStateChangedEvent playStateChangedEvent) {
		int currentPlayState = MediaSessionUtil.getCurrentPlaybackState(playStateChangedEvent);
        // A STATE_STOPPED result is reported as paused instead, so the session stays in a playable
        // state.
        if (currentPlayState == PlaybackState.STATE_STOPPED) {
            currentPlayState = PlaybackState.STATE_PAUSED;
        }
		
		setPlaybackState(playStateChangedEvent, currentPlayState);
		
    	MediaSessionUtil util = new MediaSessionUtil();
        // The metadata comes from the controller's current item, not the event's item.
        util.updateMetaData(mediaSession);
	}
    
    private void setPlaybackState(PlayStateChangedEvent playStateChangedEvent, int currentPlayState) {
        // In car UI mode only play and pause are offered, with the car's custom actions added.
        // Otherwise the full headset set is offered with no custom actions.
        boolean isAuto = AndroidAuto.isCarUiMode(context);
        if (isAuto) {
            new MediaSessionUtil().setPlaybackState(mediaSession, playStateChangedEvent, currentPlayState, getHeadsetActionsAuto(), AndroidAuto.getAutoCustomActions());
        } else {
            new MediaSessionUtil().setPlaybackState(mediaSession, playStateChangedEvent, currentPlayState, getHeadsetActions(), null);
        }           
    }
	
	private long getHeadsetActions() {
		// Six action flags OR'd together into one bitmask.
		long actions = 0
				| PlaybackState.ACTION_PLAY
				| PlaybackState.ACTION_PAUSE
				| PlaybackState.ACTION_SKIP_TO_NEXT
				| PlaybackState.ACTION_SKIP_TO_PREVIOUS
				| PlaybackState.ACTION_REWIND
				| PlaybackState.ACTION_FAST_FORWARD;

		LOG.d(MediaSessionUtil.class, "Actions:  " + MediaSessionManager.bitmaskAsString(actions));
		
		return actions;
	}
    
    private long getHeadsetActionsAuto() {
        long actions = 0
                | PlaybackState.ACTION_PLAY
                | PlaybackState.ACTION_PAUSE
        ;

        LOG.d(MediaSessionUtil.class, "Actions:  " + MediaSessionManager.bitmaskAsString(actions));
        
        return actions;
    }
	
	private void stealButtons() {
		PlayState playbackState = MediaPlayerController.instance().getState();
		
		// For play button
		setPlaybackState(null, PlaybackState.STATE_PLAYING);
		if (playbackState != PlayState.PLAYING) {
			setPlaybackState(null, PlaybackState.STATE_PAUSED);
		}
	}

    public Observer getPlayStateObserver() {
        return playStateObserver;
    }

    public MediaSession getMediaSession() {
        return mediaSession;
    }

    public static String bitmaskAsString(long b) {
        // For example, ACTION_PAUSE (2) | ACTION_PLAY (4) = 6 becomes "110".
        return Long.toBinaryString(b);
    }
}
