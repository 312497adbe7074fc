/*
 * Runs feed diagnostics for one feed URL and lists the results as menu rows. A caller sets the URL
 * with init before starting the screen. onCreate starts a worker thread that fetches the channel,
 * assigns its items and runs ChannelDiagnostics. It then posts the results to a Handler created on
 * the UI thread. Either the diagnoses or one error row replace the rows. onStop interrupts the
 * worker.
 */
package com.torvenex.android.activity.podcast;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.torvenex.android.activity.simpleselector.SimpleMenuActivity;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.activity.simpleselector.SimpleMenuRowAdapter;
import com.torvenex.external.R;
import com.torvenex.rss.ChannelDiagnosis;
import com.torvenex.rss.ChannelDiagnostics;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssManager;

import java.util.List;

public class ChannelDiagnosticsActivity extends SimpleMenuActivity
{
	private Thread validateThread = null;
	
	/**
	 * Static, so it holds the last URL passed to init and is shared by every instance of this
	 * screen.
	 */
	private static String channelUrl = null;
	
	public static void init(String channelUrl)
	{
		ChannelDiagnosticsActivity.channelUrl = channelUrl;
	}
	
	
	/**
	 * Rows only report results, so a click does nothing.
	 */
	@Override
	public void doClick(ListView l, View v, int position, long id)
	{}

	@Override
	protected boolean isHideDescription() 
	{
		return false;
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		final SimpleMenuRowAdapter adapter = (SimpleMenuRowAdapter) this.getListAdapter();
		final List<SimpleMenuRow> rows = adapter.getRows();
		final Handler handler = new Handler();
		
		// Fetching and diagnosing run off the UI thread. The Handler was built in onCreate, so
		// posts from here run on the UI thread.
		validateThread = new Thread()
		{
			public void run()
			{
				try
				{
					// The channel is built from the static URL, so init must have been called
					// earlier.
					RssChannel channel = new RssChannel(channelUrl);
					channel = RssManager.fetchChannel(channel);
					channel.assignItemsToChannel();
					final List<ChannelDiagnosis> diagnoses = ChannelDiagnostics.runDiagnostics(channel);
					
					// Rows are changed on the UI thread, together with the notify call, so the
					// list never disagrees with the adapter.
					handler.post(new Runnable()
					{
						public void run()
						{
							rows.clear();
							for(ChannelDiagnosis diagnosis : diagnoses)
							{
								rows.add(new SimpleMenuRow(
									diagnosis.diagnosis, 
									diagnosis.recommendation,
									getIconResourceId(diagnosis)));
							}					
							adapter.notifyDataSetChanged();
						}
					});
				}
				catch(final Exception e)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							rows.clear();
							rows.add(new SimpleMenuRow(
								"Error running diagnostics",
								e.toString(),
								R.drawable.dialog_warning_128x128
								));
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		};
		validateThread.start();
	}	
	protected void onStop()
	{
		super.onStop();
		if(validateThread != null)
		{
			// interrupt only signals the worker. Whether the fetch stops early depends on the code
			// it is running.
			validateThread.interrupt();
		}
	}
	// result 0 means the diagnosis passed
	private int getIconResourceId(ChannelDiagnosis diagnosis)
	{
		// Any nonzero result shows the storm icon, for example 0 gives clear and 1 gives storm.
		return diagnosis.result == 0 ? R.drawable.weather_clear : R.drawable.weather_storm;
	}

	@Override
	public String getSimpleTitle() {
		return "Feed Diagnostics";
	}

	@Override
	protected String getDescription() {
		return "This tests the feed to see if any feed options may be required for proper operation.";
	}

	@Override
	protected String getFlurryDescription() {
		return "feed diagnostics";
	}

	@Override
	public void addRows() 
	{
		// A waiting row whose text is shown until the worker's posted runnable clears the rows and
		// fills them again.
		addRow(new SimpleMenuRow(
			"Running feed diagnostics", 
			"Please wait...",
			R.drawable.system_users_64x64
			));		
	}

}
