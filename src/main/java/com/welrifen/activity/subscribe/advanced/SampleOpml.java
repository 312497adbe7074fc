/*
 * Copies the bundled raw resource opml_sample into the app's storage directory as Sample-OPML.xml,
 * a name ending in .xml that the file import screen lists. Nothing is copied when a file already
 * exists at that path.
 */
package com.welrifen.activity.subscribe.advanced;

import android.content.Context;

import com.welrifen.util.LOG;
import com.welrifen.util.storage.Storage;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SampleOpml 
{
	private static final String SAMPLE_OPML_FILENAME = "Sample-OPML.xml";

	/**
	 * Create a sample OPML file for the user.
	 */
	public void install(Context context)
	{
		String filename = Storage.getWelriFenDirectory() + SAMPLE_OPML_FILENAME;
		if (!new File(filename).exists())
		{
			LOG.i(ImportFromFileActivity.class, "Copying " + filename);
			// Stream from raw resource to file
			InputStream is = null;
			FileOutputStream fos = null;
			// A failed copy is only logged. Both streams are closed in finally, with any close
			// error ignored, so copy errors never reach the caller.
			try
			{
				is = context.getResources().openRawResource(R.raw.opml_sample);
				fos = new FileOutputStream(Storage.getWelriFenDirectory()  + SAMPLE_OPML_FILENAME);
				IOUtils.copy(is,fos);
			}
			catch (Exception e)
			{
				LOG.e(ImportFromFileActivity.class, "Copying sample opml");
			}
			finally
			{
				try { is.close(); } catch(Exception e) {};
				try { fos.close();} catch(Exception e) {};
			}
		}
		else
		{
			LOG.i(ImportFromFileActivity.class, filename + " already exists");
		}
	}
}
