/*
 * Builds one menu row for each .xml or .opml file in the app's storage directory, with an empty
 * subtitle and a generic text icon. copySampleOpml writes a bundled sample file into that same
 * directory under a name ending in .xml, so getFilenames lists it alongside any other matching
 * files.
 */
package com.torvenex.android.activity.add;

import android.content.Context;

import com.aocate.prestoclient.R;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;
import com.torvenex.android.welrifen.Storage;
import com.torvenex.android.util.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImportFeedFromFileAdapter extends SimpleMenuRowAdapter {

	private static final String SAMPLE_OPML_FILENAME = "Sample-OPML.xml";

	public ImportFeedFromFileAdapter(Context context) {
		super(context);
	}

	@Override
	public void addRows() {

		String[] fileNames = getFilenames();
		// File.list returns null when the directory is missing or can't be read, and then no rows
		// are added.
		if (fileNames != null) {
			for (String fileName : fileNames) {
				addRow(new SimpleMenuRow(fileName, "",
						R.drawable.text_x_generic_64x64));
			}
		}
	}

	/**
	 * Lists the OPML/XML files in the storage directory.
	 * 
	 * @return the file names, or null if the directory can't be listed.
	 */
	public static String[] getFilenames() {
		File importDir = new File(Storage.getStorageDirectory());

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {

				// Matching is by suffix and is case-sensitive, so a name like FEEDS.OPML is not
				// listed.
				if (name.endsWith(".xml") || name.endsWith(".opml")) {
					return true;
				}

				return false;
			}
		};

		String[] fileNames = importDir.list(filter);
		return fileNames;

	}

	/**
	 * Copies the bundled sample OPML file to the storage directory.
	 * 
	 * @param context
	 */
	public static void copySampleOpml(Context context) {
		// The path is plain string concatenation, so the storage directory string must already end
		// with a separator.
		String fullPathToSampleFile = Storage.getStorageDirectory()
				+ SAMPLE_OPML_FILENAME;

		// Copy the sample opml file if it doesn't exist
		InputStream is = null;
		FileOutputStream fos = null;

		try {

			// An existing file of that name is left as is and nothing is copied.
			if (new File(fullPathToSampleFile).exists()) {
				LOG.i(ImportFeedFromFileAdapter.class, fullPathToSampleFile
						+ " already exists");
			} else {
				LOG.i(ImportFeedFromFileAdapter.class, "Copying "
						+ fullPathToSampleFile);
				is = context.getResources().openRawResource(R.raw.opml_sample);
				fos = new FileOutputStream(Storage.getStorageDirectory()
						+ SAMPLE_OPML_FILENAME);
				IOUtils.copy(is, fos);
			}

		} catch (Exception e) {
			// Any failure here is only logged, so the method never throws to its caller.
			LOG.e(ImportFeedFromFileAdapter.class, "Copying sample opml");
		} finally {

			try {

				// is and fos are still null when the file already existed or opening failed; each
				// close sits in its own try so a failure on the first can't skip the second.
				is.close();
			} catch (Exception e) {

			}

			try {

				fos.close();
			} catch (Exception e) {

			}
		}

	}
}
