/*
 * Reads typed column values from a Cursor by column name; booleans are stored as ints, and strings
 * pass through StringUtil.killNull.
 */
package com.welrifen.util;

import android.database.Cursor;

public class DbUtils {

	public static int getInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}
	public static boolean getBoolean(Cursor cursor, String columnName) {
		// Any value other than 1, including 2, reads as false.
		return getInt(cursor, columnName) == 1;
	}
	public static String getString(Cursor cursor, String columnName) {
		return StringUtil.killNull(cursor.getString(cursor.getColumnIndex(columnName)));
	}
}
