/*
 * Shows a feed diagnostics dialog at once with a placeholder row, runs the diagnostics off the
 * main thread, then replaces the rows with one per result plus a final row for ignoring warnings.
 * The diagnoses field is shared between the background step and the click handler: row i maps to
 * diagnoses.get(i) because rows are added in list order. Tapping a result tries its repair;
 * tapping the last row turns off feed warnings for the channel.
 */
package com.welrifen.activity.feed.diagnostics;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.menus.SimpleMenuRow;
import com.welrifen.menus.SimpleMenuRowAdapter;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.util.LOG;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.List;

public class ChannelDiagnosticsDialog 
{
	/**
	 * Written by doInBackground and read by onPostExecute and by the row click handler.
	 */
	private List<ChannelDiagnosis> diagnoses = null;
	
	public  void show(final Activity activity, final Channel channel)
	{
		final SimpleMenuRowAdapter adapter = new SimpleMenuRowAdapter(activity);
		new MaterialDialog.Builder(activity)
        .title("Feed diagnostics")
        .content("This tests the feed to see if any feed options may be required for proper operation.")
        .positiveText("OK")
        .adapter(adapter, new MaterialDialog.ListCallback() 
        {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) 
            {
            	// Last row is ignore warning
            	if( i == adapter.getRows().size() - 1 )
            	{
            		// Mark show feed warnings to false and exit
            		channel.setShowFeedWarnings(false);
            		// The changed setting is saved and queued for sync so that it persists.
            		RssManager.updateChannel(channel, false);
            		FeedSynchronizer.getInstance().addPendingFeedChange(channel, false);
	        		materialDialog.dismiss();
            	}
            	else
            	{
	            	ChannelDiagnosis diagnosis = diagnoses.get(i);
	            	// A result without a repair action returns false, so the dialog stays open.
	            	if( diagnosis.repair() )
	            	{
	            		materialDialog.dismiss();
	            	};
            	};
            }
        })
        .show();

		adapter.addRow( new SimpleMenuRow("Running diagnostics","Please wait...", R.drawable.system_users_64x64));

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void,Void,Void>()
		{
		
			@Override
			protected Void doInBackground(Void... params)	
			{
				try
				{
					diagnoses = ChannelDiagnostics.runDiagnostics(channel);
				} catch( Exception ex )
				{
					// A failure is only logged, which leaves diagnoses unset for onPostExecute to
					// handle.
					LOG.w(this, "Unable to run diagnostics: " + ex.toString());
				};
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				// Runs on the main thread. If diagnoses is still null, the loop throws and the
				// catch shows a single error row instead.
				try
				{
					adapter.getRows().clear();
					for( ChannelDiagnosis diagnosis : diagnoses )
					{
						adapter.addRow( new SimpleMenuRow( diagnosis.diagnosis, diagnosis.recommendation, getIconResourceId(diagnosis)));
					};
					
					// Added last so that its index is size - 1, which is the index the click
					// handler checks.
					adapter.addRow( new SimpleMenuRow( "We can ignore warnings for this feed in the future if you like.", "Press here to ignore", -1));
					
				}
				catch( Exception ex )
				{
					adapter.getRows().clear();
					adapter.addRow( new SimpleMenuRow( "Error running diagnostics", ex.toString(), R.drawable.dialog_warning_128x128));
				};
				// Needed because the rows were changed directly through getRows.
				adapter.notifyDataSetChanged();
			}
		};
		task.execute();
	};

	private int getIconResourceId(ChannelDiagnosis diagnosis) 
	{
		// Any result other than OK, that is a warning, gets the storm icon.
		int iconResourceId = diagnosis.result == ChannelDiagnosis.DIAGNOSIS_OK ? 
				R.drawable.weather_clear : 
				R.drawable.weather_storm;
		
		return iconResourceId;
	}
}
