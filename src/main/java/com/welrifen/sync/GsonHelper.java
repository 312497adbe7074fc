/*
 * Builds Gson instances that use the server's date pattern, pretty-print output, leave HTML
 * characters unescaped and apply a version shared across the process. The version starts at
 * Double.MAX_VALUE, so no versioned field is excluded until setVersion lowers it.
 */
package com.welrifen.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Locale;

class GsonHelper {

	private static double version = Double.MAX_VALUE;

	static double getVersion() {
		return version;
	}

	static void setVersion(double version) {
		GsonHelper.version = version;
	}
	
	static void resetVersion() {
		version = Double.MAX_VALUE;
	}

	static Gson getBuilder() {
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat(getServerDatePattern());
		builder.setVersion(version);
		builder.setPrettyPrinting();
		builder.disableHtmlEscaping();

		return builder.create();
	}

	static String getServerDatePattern() {
		// Only the pattern text is used; a Locale.US formatter is built just to hand it back.
		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy hh:mm:ss aaa", Locale.US);
		String dateFormatPattern = df.toPattern();
		return dateFormatPattern;
	}
}
