/*
 * Pauses the current thread, logging instead of throwing when interrupted.
 */
package com.welrifen.util;

public class Sleeper {

	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			LOG.w(Sleeper.class, "Sleep interrupted");
		}
	}
}
