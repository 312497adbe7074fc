package com.welrifen.core;

import com.welrifen.util.LOG;

/**
 * Logs an uncaught exception to the app's log, then hands it to the handler that was installed
 * before.
 */
public class WelriFenCrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previousHandler;

	private WelriFenCrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}

	public static void register() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second register does not wrap this handler in itself, so the chain stays single.
		if (!(current instanceof WelriFenCrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new WelriFenCrashHandler(current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		LOG.e(this, "Uncaught exception in thread " + thread.getName(), e);
		// The log is closed first so the entry is written before the previous handler runs, which
		// may end the process.
		LOG.close();
		// With no earlier handler, the thread just ends after logging.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, e);
		}
	}
}
