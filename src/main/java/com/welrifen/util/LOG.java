/*
 * Sends messages to Android logcat and, once open has succeeded, also to a rotating file in the
 * app's storage directory. All calls share the static handler and pid fields: open sets them, and
 * close shuts the file handler. The i, w and e methods write to both outputs, while d writes to
 * logcat only.
 */
package com.welrifen.util;

import android.util.Log;

import com.welrifen.util.storage.Storage;

import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 *
 * Logging class that allows for the built-in android
 * logger to be used as well as a "persistent
 * logger" that logs to a file.
 *
 */
public class LOG {
	
	public static final String TAG = "WelriFen";
	
	// Debug logging to a file	
	public static final String FILENAME_WELRIFEN_LOG_1 = "log-welrifen.txt";
	public static final String FILENAME_WELRIFEN_LOG_2 = "log-welrifen.txt.0";
	public static final String FILENAME_SYSTEM_LOG        = "device-info.txt";

	/**
	 * 2097152 bytes is 2 MB per file, and with LOG_FILE_MAX_FILES the handler rotates through two
	 * files.
	 */
	private static final int LOG_FILE_MAX_SIZE  = 2097152;
	private static final int LOG_FILE_MAX_FILES = 2;

	public static void open() {
		pid = String.valueOf(AndroidUtil.getPid());
		final String logFile1 = Storage.getWelriFenDirectory() + FILENAME_WELRIFEN_LOG_1;

		try {
			// The final true makes the handler append to an existing log rather than overwrite it.
			handler = new FileHandler(logFile1, LOG_FILE_MAX_SIZE, LOG_FILE_MAX_FILES, true);
			
			// Custom formatter prints out the date, level and message
			// on one tab-separated line ending with \r\n
			final Formatter formatter = new Formatter() {
				
				@Override
				public String format(LogRecord record) {
					// Example line: the date, a tab, INFO, a tab, "(1234) LOG::Initialized
					// persistent log", then CRLF.
					return DateUtil.formatDate(new Date(record.getMillis()), "EEE, d MMM yyyy HH:mm:ss Z") + TAB +
					       record.getLevel() + TAB +
					       record.getMessage() + 
					       CRLF;
				}
			};
			
			handler.setFormatter(formatter);
			// Goes through i, so the handler set just above is what lets this line reach the file.
			i(LOG.class, "Initialized persistent log");
		} catch (IOException e) {
			// Written straight to logcat because the file handler could not be created.
			// logPersistent then stays a no-op.
			Log.e(TAG, convertClass(LOG.class) + "::Failure to initialize logging FileHandler: " + e.toString());
		}
	}

	public static void close() {
		if (handler != null) {
			handler.close();
		}
	}
	
	/**
	 * Debug messages go to logcat only, never to the file.
	 */
	public static void d(Object clazz, String message) {
		Log.d(TAG, convertClass(clazz) + "::" + message);
	}

	public static void i(Object clazz, String message) {
		logPersistent(clazz, Level.INFO, message);

		Log.i(TAG, convertClass(clazz) + "::" + message);
	}


	public static void w(Object clazz, String message, Throwable e) {
		logPersistent(clazz, Level.WARNING, message);

		Log.w(TAG, convertClass(clazz) + "::" + message, e);
	}

	public static void w(Object clazz, String message) {
		logPersistent(clazz, Level.WARNING, message);

		Log.w(TAG, convertClass(clazz) + "::" + message);
	}
	
	/**
	 * The file record gets the stack trace text appended after "::", while logcat receives the
	 * throwable separately.
	 */
	public static void e(Object clazz, String message, Throwable e) {
		logPersistent(clazz, Level.SEVERE, message, e);

		Log.e(TAG, convertClass(clazz) + "::" + message, e);
	}

	public static void e(Object clazz, String message) {
		logPersistent(clazz, Level.SEVERE, message);
	
		Log.e(TAG, convertClass(clazz) + "::" + message);
	}
	
	private static void logPersistent(Object clazz, Level level, String message, Throwable t) {
		logPersistent(clazz, level, message + "::" + ExceptionUtils.getStackTrace(t));
	}
	
	private static void logPersistent(Object clazz, Level level, String message) {
		// The handler is only set once open() has succeeded
		if (handler != null) {
			// Every file record is prefixed with the process id set by open, or "0" before open
			// runs.
			handler.publish(new LogRecord(level, "(" + pid + ") " + convertClass(clazz) + "::" + message));
		}
	}
	
	/**
	 * A String is used as it is, a Class gives its simple name, and any other object gives its
	 * class's simple name. A null throws.
	 */
	private static String convertClass(Object clazz) {
		String clazzString;

		if (clazz instanceof String) {
			clazzString = ((String) clazz).toString();
		} else if (clazz instanceof Class) {
			clazzString = ((Class<?>) clazz).getSimpleName();
		} else {
			clazzString = clazz.getClass().getSimpleName();
		}

		return clazzString;
	}
	
	/**
	 * Stays null until open builds a FileHandler.
	 */
	private static Handler handler = null;
	private static String pid = "0";
	private static final String CRLF = "\r\n";
	private static final String TAB = "\t";
}
