/*
 * Lists OPML files (names ending in .xml or .opml) from the app's storage directory as menu rows.
 * When a row is tapped, the full path is passed to ImportFromFileResultsActivity through that
 * class's static init, and then that activity is started. Each click reads the directory listing
 * again, and the row position is used as an index into that fresh array.
 */
package com.welrifen.activity.subscribe.advanced;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welrifen.menus.SimpleMenuActivity;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.util.storage.Storage;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;
import java.io.FilenameFilter;

public class ImportFromFileActivity extends SimpleMenuActivity 
{	
	public ImportFromFileActivity()
	{
	}

	@Override
	public void doClick(ListView lv, View tv, int position, long id) 
	{
		// Swap to next panel
		Intent intent = new Intent(this, ImportFromFileResultsActivity.class);
		// The path is stored in a static field and has to be set before the results activity's
		// onCreate reads it, so init runs before startActivityForResult.
		ImportFromFileResultsActivity.init(Storage.getWelriFenDirectory() + File.separator + getFilenames()[position]);		
		startActivityForResult(intent, 1);
	}

	@Override
	public String getSimpleTitle() 
	{
		return "OPML Import from File";
	}

	@Override
	public String getDescription() 
	{
		return "Place OPML files ending in .xml or .opml in this directory:  " + Storage.getWelriFenDirectory() +
			   "\n\nYou will be given a chance to select which feeds to add from this file.";
	}

	@Override
	public void addRows() 
	{
		String[] filenames = getFilenames();
		// File.list returns null when the directory is missing or cannot be read, and the menu
		// then has no rows.
		if (filenames != null)
		{
			for (String filename : filenames)
			{
				addRow(new SimpleMenuRow(filename, "", R.drawable.text_x_generic_64x64));
			}
		}
	}
	
	public static String[] getFilenames()
	{
		File importDir = new File(Storage.getWelriFenDirectory());
		FilenameFilter filter = new FilenameFilter() 
		{
		    @Override
		    public boolean accept(File dir, String name) 
		    {
		        // The match is case-sensitive, so a name ending in ".XML" is not listed.
		        return name.endsWith(".xml") || name.endsWith(".opml");
		    }
		};
		String[] filenames = importDir.list(filter);
		return filenames;
	}
}
