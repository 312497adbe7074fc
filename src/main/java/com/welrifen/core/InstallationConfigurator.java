package com.welrifen.core;

import android.database.sqlite.SQLiteDatabase;

import com.welrifen.util.LOG;

/**
 * One-time setup of a freshly created database, run after every table exists. This build names
 * no initial feeds (helper.insertSampleChannel would seed them), so a new install starts with an
 * empty feed list; the sample OPML (SampleOpml) is the starting point offered to the user.
 */
public class InstallationConfigurator {

	/**
	 * Writes nothing to the database; the log line is the only effect, so a new install has no
	 * feeds.
	 */
	public void configure(RssDbAdapter.DatabaseHelper helper, SQLiteDatabase db) {
		LOG.i(this, "New installation: database created");
	}
}
