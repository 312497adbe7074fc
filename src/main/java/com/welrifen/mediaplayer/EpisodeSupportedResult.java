package com.welrifen.mediaplayer;

/**
 * Whether a player can play an episode, and if not, the reason shown to the user.
 */
public class EpisodeSupportedResult {

	private final boolean supported;
	/**
	 * The reason shown to the user; it matters only when supported is false.
	 */
	private final String message;

	public EpisodeSupportedResult(boolean supported, String message) {
		this.supported = supported;
		this.message = message;
	}

	public boolean isSupported() {
		return supported;
	}

	public String getMessage() {
		return message;
	}
}
