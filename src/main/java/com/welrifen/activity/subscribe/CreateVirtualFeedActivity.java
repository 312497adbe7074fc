/*
 * Presents a two-row menu for making a virtual, directory-backed channel. The first row opens a
 * directory chooser and creates the channel once a path comes back. The second row creates a
 * channel with its default enclosure directory and shows that path to the user. Both paths build a
 * fresh Channel, mark it virtual and pass it to RssManager.createChannel with the same flags.
 */
package com.welrifen.activity.subscribe;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.menus.SimpleMenuActivity;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.themes.ThemedIcons;
import com.welrifen.util.Constants;
import com.welrifen.util.Dialogs;
import com.welrifen.util.filechooser.FileChooserActivity;

public class CreateVirtualFeedActivity extends SimpleMenuActivity implements Constants 
{	
	// -------------------------------------------------------------------------------------------------
	//
	// Add a list entry
	//
	// -------------------------------------------------------------------------------------------------
	@Override
	public void doClick(ListView l, View v, int position, long id) 
	{	
		// Choose an existing directory
		if (position == 0)
		{
			// Request code 11 ties this launch to the case 11 branch of onActivityResult, so the
			// two values must stay equal.
			Intent i = new Intent(this, FileChooserActivity.class);
			startActivityForResult(i, 11);		
		}
		
		// Let WelriFen create a directory
		if (position == 1)
		{
			// Create a new, clean channel
			Channel channelCreated = new Channel();
			channelCreated.setVirtual(true);
			// The directory path is read after createChannel, so the message shows whatever
			// enclosure directory the channel holds once created. Unlike the chooser branch, this
			// branch leaves the activity open.
			RssManager.createChannel(channelCreated, CreateVirtualFeedActivity.this, true, false);		
			
			// Tell the user the directory
			Dialogs.showMessage(
					CreateVirtualFeedActivity.this,
					"Virtual feed created", 
					"The following directory was created.  Place your episode files in the directory and then update the feed.  You can always find this location later in the feed's options.\n\n" + channelCreated.getImage().getEnclosureDirectory(),
					true);
		}
	}

	
	// -------------------------------------------------------------------------------------------------
	//
	// When we return from a file chooser results.
	//
	// -------------------------------------------------------------------------------------------------
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{ 
		super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) 
        { 
            case 11: 
            	
        		if (resultCode == RESULT_OK) 
        		{ 
        			// The chooser returns the chosen path under the SELECTED_PATH extra. When
        			// resultCode is not RESULT_OK, as with a cancelled chooser, this block is
        			// skipped and the activity stays open.
        			String newDir = (String) intent.getExtras().get("SELECTED_PATH"); 
        			
        			// Create a new, clean channel (with a specified directory)
        			Channel channelCreated = new Channel();
        			// The custom directory is set before createChannel, so the channel already
        			// points at the chosen folder when it is created.
        			channelCreated.getImage().setCustomEnclosureDirectory(newDir);
        			channelCreated.setVirtual(true);
        			RssManager.createChannel(channelCreated, CreateVirtualFeedActivity.this, true, false);
        			
        			finish();

        		} 
        		break;
            	
        } 		
	}

	
	// -------------------------------------------------------------------------------------------------
	//
	// Title
	//
	// -------------------------------------------------------------------------------------------------
	@Override
	public String getSimpleTitle() 
	{
		return "Create virtual feed";
	}
	
	
	// -------------------------------------------------------------------------------------------------
	//
	// Entries
	//
	// -------------------------------------------------------------------------------------------------
	@Override
	public void addRows()
	{
		// Row order matters because doClick maps position 0 to the chooser and position 1 to the
		// auto-created directory.
		addRow(new SimpleMenuRow("Choose an existing directory", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.Folder)));
		addRow(new SimpleMenuRow("Let WelriFen create a directory", "", ThemedIcons.getActionId(ThemedIcons.ActionIcon.Folder)));
	}		
	

    
}
