/*
 * Shows the shared event log as a list under a header, with the media player bar, and opens a
 * detail dialog for a tapped entry. onCreate builds the screen and fills the view field, onResume
 * re-attaches the media player layout and buttons to that same view, and onDestroy unwires the
 * header that onCreate wired.
 */
package com.welrifen.activity.eventlog;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welrifen.activity.flurry.FlurryListActivity;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.Header;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.layout.MediaPlayerActionButtonFactory;
import com.welrifen.mediaplayer.layout.MediaPlayerLayout;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class EventLogActivity extends FlurryListActivity
{
	private Header header = new Header();
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When forceRootActivity returns true, none of the screen below is built.
		if( WelriFenUtil.forceRootActivity(this) == false )
		{
			// The adapter is the process-wide singleton, so entries added anywhere in the app
			// appear here.
			setListAdapter(EventLogAdapter.getInstance());
			
			view = AndroidUtil.inflateLayout(this, view, R.layout.list_with_header_and_media_player);
			
			// Wire up header stuff and assign view
			setContentView(view);
			
			header.wireUp(view,
					this,
					"Event Log",
					"Press an entry for details",
					null);

			new ActionBarMain(view,null);
		};
		
	}
	
	@Override
	protected void onResume()
	{
		// Runs on every resume, so the media player bar and its buttons are set up again each time
		// the screen returns.
		super.onResume();
			
		// Fire up the media player about bar if required.
		MediaPlayerLayout.attachMediaPlayerLayout(this, view);

        // Show media player control.
		MediaPlayerController.instance().wireUpMediaPlayerButtons(
				this,
				view,
				MediaPlayerActionButtonFactory.createDefaultActionButtons());
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// Every item in this adapter is an EventLogEntry, and the list position is the index into
		// its list.
		EventLogEntry eventLogEntry = (EventLogEntry)getListAdapter().getItem(position);
		
		new LogEntryViewer().show(this, eventLogEntry);
		
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	  
		header.unWire();
	}
	
}
