package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's NoConnectionException (not served by any registry):
 * there is no connection to a Cast device.
 */
public class NoConnectionException extends Exception {
}
