package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (not served by
 * any registry): the connection to the Cast device dropped for a moment.
 */
public class TransientNetworkDisconnectionException extends Exception {
}
