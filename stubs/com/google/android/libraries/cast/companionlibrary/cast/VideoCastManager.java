package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.view.KeyEvent;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.BaseCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

/**
 * Stand-in for the Cast Companion Library's VideoCastManager (not served by any registry).
 * There is no Cast device here: the manager never connects, so every remote call fails with
 * NoConnectionException and consumers only hear that no Cast device is available.
 */
public class VideoCastManager {

	private static VideoCastManager instance;

	private final MediaRouteSelector mediaRouteSelector = new MediaRouteSelector();

	private VideoCastManager(Context context, CastConfiguration configuration) {
		if (configuration.getApplicationId() != null) {
			mediaRouteSelector.getControlCategories().add(CastMediaControlIntent.categoryForCast(configuration.getApplicationId()));
		}
	}

	public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
		if (instance == null) {
			instance = new VideoCastManager(context, configuration);
		}
		return instance;
	}

	/** Never connected, so never disconnected. */
	public void setStopOnDisconnect(boolean stopOnDisconnect) {
	}

	/** No session was ever opened, so there is none to reconnect. */
	public void reconnectSessionIfPossible() {
	}

	/** No application ever connects, so there is nothing to report to the consumer. */
	public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
	}

	public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
	}

	public void addBaseCastConsumer(BaseCastConsumerImpl consumer) {
		consumer.onCastAvailabilityChanged(false);
	}

	public boolean isConnected() {
		return false;
	}

	/** Volume keys are only taken while connected. */
	public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
		return false;
	}

	public MediaRouteSelector getMediaRouteSelector() {
		return mediaRouteSelector;
	}

	public int getPlaybackStatus() {
		return MediaStatus.PLAYER_STATE_IDLE;
	}

	public int getIdleReason() {
		return MediaStatus.IDLE_REASON_NONE;
	}

	public RemoteMediaPlayer getRemoteMediaPlayer() {
		return null;
	}

	public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void play() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void pause() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}
}
