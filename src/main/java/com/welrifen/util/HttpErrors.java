/*
 * Maps a logged exception or error text to a readable explanation of its likely cause. Tests run
 * in a fixed order and the first match wins. Exception-class prefixes at the start of the entry
 * are tried first, then substrings anywhere in it, all case-sensitive. An entry that matches
 * nothing yields UNKNOWN and is logged as a warning.
 */
package com.welrifen.util;

public class HttpErrors {
	/**
	 * The empty string returned when no pattern matches.
	 */
	public static final String UNKNOWN = "";

	// Errors
	private static final String MESSAGE_AUDIO_FOCUS_LOST     = "Another application installed on your device has requested the audio focus, which forces WelriFen to pause playback.    This can only be prevented by removal or possibly reconfiguration of the application that requested audio focus.  \n\nYou can disable this notification in the notification section of WelriFen's settings.";
	private static final String MESSAGE_JIT_NOT_SUPPORTED    = "Either the network connection dropped during a download or a pre-android 2.2 JIT is enabled (it is not supported)";
	private static final String MESSAGE_ADFREE               = "Some ROMs include an ad blocker called AdFree which can cause this.";
	private static final String MESSAGE_ILLEGAL_CHARACTER_IN_HOSTNAME = "The feed or episode files are stored on a server with a hostname that is not allowed by the Android networking software";
	private static final String MESSAGE_CANNOT_WRITE_TO_FILE_SYSTEM = "Cannot write to file system.  It is possible that the storage directory preference is incorrectly set or the file system is not available.";
	private static final String MESSAGE_AUTHENTICATED_FEED   = "Authentication failure, this feed may require a username/password";
	private static final String MESSAGE_AUTHENTICATED_OR_MISSING_RESOURCE = "This error can have a few different causes: the feed requires authentication, the feed is no longer valid, or the episode is no longer available to download";
	private static final String MESSAGE_FEED_SERVER_UNAVAILABLE = "Feed server is not available";
	private static final String MESSAGE_DOWNLOAD_CANCELED = "User canceled download";
	private static final String MESSAGE_NO_NETWORK=  "The network is not connected via wifi or mobile";

	private static final String MESSAGE_NETWORK_CONNECTION_SEVERED = "The network connection was temporarily severed";

	/**
	 * A null logEntry throws at the first startsWith. Unknown host, socket timeout and no route to
	 * host share one message, while a reset connection gets its own.
	 */
	public String getCause(String logEntry) {
		String cause = UNKNOWN;
		
		// Network issues
		if (logEntry.startsWith("java.net.UnknownHostException:")) {
			// We can't communicate with the host
			cause = MESSAGE_NO_NETWORK;
		} else if (logEntry.startsWith("java.net.SocketTimeoutException")) {
			// We can't communicate with the host
			cause = MESSAGE_NO_NETWORK;
		} else if (logEntry.startsWith("java.net.SocketException: No route to host")) {
			// We can't communicate with the host
			cause = MESSAGE_NO_NETWORK;
		} else if (logEntry.startsWith("java.net.SocketException: Connection reset by peer")) {
			// The connection was interrupted
			cause = MESSAGE_NETWORK_CONNECTION_SEVERED;
		} else if (logEntry.startsWith("java.io.IOException: Response Code: 503")) {
			// A 503 matches only at the very start of an IOException message, with capitalised
			// "Response Code". The 401 and 404 checks below look for lowercase "response code"
			// anywhere, so each pattern matches only its exact casing.
			cause = MESSAGE_FEED_SERVER_UNAVAILABLE;
		} else if (logEntry.startsWith("com.welrifen.util.PartialFileException")) {
			// Keyed on the PartialFileException class name, matched as a prefix so any message
			// text after it still matches.
			cause = MESSAGE_JIT_NOT_SUPPORTED;
		} else if (logEntry.startsWith("java.io.IOException: Illegal character in host name")) {
			cause = MESSAGE_ILLEGAL_CHARACTER_IN_HOSTNAME;
		} else if (logEntry.startsWith("java.io.FileNotFoundException:")) {
				// Every entry that begins with FileNotFoundException gets the file-system message,
				// whatever file it names.
				cause = MESSAGE_CANNOT_WRITE_TO_FILE_SYSTEM;
		} else if (logEntry.contains("/127.0.0.1:80 - connection refused")) {
			// Matches a refused connection to the local host on port 80.
			cause = MESSAGE_ADFREE;
		} else if (logEntry.contains("response code: 401")) {
			cause = MESSAGE_AUTHENTICATED_FEED;
		} else if (logEntry.contains("response code: 404")) {
			cause = MESSAGE_AUTHENTICATED_OR_MISSING_RESOURCE;
		} else if (logEntry.contains("AudioFocus")) {
			cause = MESSAGE_AUDIO_FOCUS_LOST;
		} else if (logEntry.contains("Download cancelled")) {
			cause = MESSAGE_DOWNLOAD_CANCELED;
		} else {
			// Unmatched entries go to the warning log with their full text before UNKNOWN is
			// returned.
			LOG.w(this, "Log entry with unknown cause: " + logEntry);
		}

        return cause;
	}

}
